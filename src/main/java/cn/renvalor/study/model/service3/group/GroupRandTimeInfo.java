package cn.renvalor.study.model.service3.group;

/**
 * One user's attendance day with two time slots. Both sign flags default to true when absent.
 */
public class GroupRandTimeInfo {

    /*
        "HeadUrl": "cn.renvalor.study.iview.shape.CircleImageView",
        "TimeData1": {
          "ClockTime": "08:30",
          "ClockStatusName": "正常",
          "ClockAddress": "GPS定位",
          "NamingStatusName": "正常",
          "LeaveApplyId": ""
        },
        "TimeData2": {
          "ClockTime": "08:00",
          "ClockStatusName": "正常",
          "ClockAddress": "分析打卡地址",
          "NamingStatusName": "正常",
          "LeaveApplyId": "8379df18-62a5-4b55-ac96-71a98a08d6de"
        },
        "StartEndTimeName": "08:00-12:00",
        "IsNeedSignIn": true,
        "IsNeedSignOut": true
     */

    // 用户名称
    public String Name = null;
    // 用户头像
    public String HeadUrl = null;
    // 时间段一数据
    public TimeData TimeData1 = null;
    // 时间段二数据
    public TimeData TimeData2 = null;
    // 开始结束时间内容
    public String StartEndTimeName = null;
    // 是否需要上班签到
    // SignInName = "上班考勤打卡"
    public boolean IsNeedSignIn = true;
    // 是否需要下班签到
    // SignOutName = "下班考勤打卡"
    public boolean IsNeedSignOut = true;

    /**
     * Clock data for one slot; LeaveApplyId is empty when there is no leave.
     */
    public static class TimeData {
        // 上下班打卡时间
        public String ClockTime = null;
        // 上下班打卡状态
        public String ClockStatusName = null;
        // 上下班打卡地址
        public String ClockAddress = null;
        // 打卡状态
        public String NamingStatusName = null;
        // 请假标识
        public String LeaveApplyId = null;
    }
}
