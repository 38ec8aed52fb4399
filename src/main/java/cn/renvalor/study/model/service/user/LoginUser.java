/*
 * Carries the signed-in user's identity, roles, coin balance and nested profile details, with a
 * getter that renders the coin balance as text.
 */
package cn.renvalor.study.model.service.user;

import cn.renvalor.study.model.service2.index.NewCounts;

import java.text.DecimalFormat;

public class LoginUser {
    /**
     * 用户编号
     */
    public String UserId;
    /**
     * 姓名
     */
    public String Name;
    /**
     * 登录密码
     */
    public String Password;
    /**
     * 登录类型
     */
    public int LoginType;
    /**
     * 是否具有教师角色
     */
    public boolean HasTeacherRole;
    /**
     * 是否具有管理角色
     */
    public boolean HasManagerRole;
    /**
     * 头像
     */
    public String HeadUrl;
    /**
     * 金币
     */
    public float Coin;
    /**
     * 经营机构类型
     */
    public int BusiOrgType;
    /**
     * 返回状态码
     */
    public int StatusCode;
    /**
     * 用户详情
     */
    public UserInfo UserInfo;
    /**
     * 数据变更通知
     */
    public NewCounts DataChange;
    /**
     * Formats Coin with at most two decimals and drops trailing zeros using DecimalFormat's
     * default half-even rounding, so 3.0 gives "3" and 12.5 gives "12.5"; the separator follows
     * the device locale.
     */
    public String getCoin(){
        return new DecimalFormat("#.##").format(Coin);
    }
}
