package cn.renvalor.study.model.service3.group;

/**
 * One clock-in slot for the current user. ClockStatus 0 means entering a clock-in, 1 means the
 * start slot and 2 means the end slot.
 */
public class GroupWorkTime {

    /*
        "Name": "上班考勤打卡",
        "TimeNo": "08:00-12:00",
        "TimeName": "打卡时间",
        "ClockTime": "",
        "ClockStatusName": "正常",
        "GpsAddress": "GPS定位",
        "WifiName": "GPS定位",
        "NamingStatusName": "正常",
        "ClockStatus": 1,
        "IsClockEnable":"",
     */

    // 打卡名称(上班考勤打卡，下班考勤打卡)
    public String Name;
    // 上下班时间
    public String TimeNo;
    // 上下班打卡时间标题
    public String TimeName;
    // 上下班打卡时间
    public String ClockTime;
    // 上下班打卡状态
    public String ClockStatusName;
    // 上下班打卡地址
    public String GpsAddress;
    // 上下班Wifi名称
    public String WifiName;
    // 打卡状态
    public String NamingStatusName;
    // 录入打卡时为0  查看打卡信息时的打卡状态（1：上班考勤打卡 2：下班考勤打卡）
    public int ClockStatus;
    // 是否需要打卡
    public boolean IsClockEnable;
    //请假标识
    public String ApplyId;
}
