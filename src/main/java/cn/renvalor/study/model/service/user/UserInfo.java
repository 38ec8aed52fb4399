/*
 * Detailed user profile covering identity, class, region codes, coin and score totals, paper and
 * resource counts, and sign-in and unfinished-task state, with the coin rendered as text by its
 * getter.
 */
package cn.renvalor.study.model.service.user;

import java.text.DecimalFormat;

public class UserInfo {
    /**
     * 用户编号
     */
    public String UserId;
    /**
     * 登录名
     */
    public String LoginName;
    /**
     * 用户姓名
     */
    public String Name;
    /**
     * 性别
     */
    public String Sex;
    /**
     * 所在班级
     */
    public String ClassName;
    /**
     * 用户头像
     */
    public String HeadUrl;
    /**
     * 等级
     */
    public String GradeName;
    /**
     * 地区编码
     */
    public String CounCode;
    /**
     * 省份编码
     */
    public String ProvCode;
    /**
     * 城市编码
     */
    public String CityCode;
    /**
     * 手机编码
     */
    public String MobileCode;
    /**
     * 地区名称
     */
    public String RegionName;
    /**
     * 用户金币
     */
    public float Coin;
    /**
     * 用户积分
     */
    public int Score;
    /**
     * 试卷数
     */
    public int TestCount;
    /**
     * 参与测试训练的自定义资源数
     */
    public int PayResCount;
    /**
     * 等级图标统计
     */
    public GradeIconCount GradeIconCount;
    /**
     * 是否签到
     */
    public boolean IsDaySign;
    /**
     * 未完成任务数
     */
    public int NoFinishedTaskCount;
    /**
     * 获取金币
     */

    public String getCoin(){
        // Uses the same "#.##" pattern as the login user's coin, giving at most two fraction
        // digits with trailing zeros dropped. For example, 7.25 gives "7.25", 7.0 gives "7" and
        // 0.126 rounds to "0.13".
        return new DecimalFormat("#.##").format(Coin);
    }
}
