/*
 * One examinee's row in exam monitoring: score, status, session, room and pass rule. It also keeps
 * a start time, set lazily from the local clock shifted by the offset the server sends.
 */
package cn.renvalor.study.model.service3.exercise.manage;

import cn.renvalor.study.model.service.base.ResourceCode;

import java.text.DecimalFormat;
import java.util.Date;

public class ExamineItem extends ResourceCode {

    // 用户标识
    public String Id;
    // 来源
    public String FromName;
    // 头像
    public String HeadUrl;
    // 用户名称
    public String Name;
    // 分数
    public float Score;
    // 考试状态(1：考试中 2：交卷)
    public int TestStatus;
    // 时间场次标识
    public String TestTimeId;
    // 考场标识
    public String TestRoomId;
    // 通过标准 1是分数  2是百分比
    public int PassMode;
    // 及格标准
    public int Percent;
    // 服务器与客户端的时间差(秒)
    public long SpaceTime;

    // 记录开始考试的时间
    public Date mStartTestTime = null;

    /**
     * Computed on the first call and then cached. SpaceTime seconds are added to the local time,
     * so an offset of 30 moves the clock 30000 ms ahead. Setting mStartTestTime back to null makes
     * the next call recompute it.
     */
    public Date getStartTestTime() {
        if(mStartTestTime == null){
            mStartTestTime = new Date(System.currentTimeMillis() + SpaceTime * 1000);
        }
        return mStartTestTime;
    }

    public String getScore() {
        // Score is shown with at most two decimals, so 59.999f shows as 60.
        return new DecimalFormat("#.##").format(Score);
    }

}
