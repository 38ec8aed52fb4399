package cn.renvalor.study.model.service3.group;

/**
 * One user's random sign record; all fields are null unless set.
 */
public class GroupRandSignInfo {

    /*
        "SignTime": "2019-03-12 10:14:34",
        "SignStatusName": "迟到",
        "SignName": "在线签到",
        "SignAddress": "GPS定位"
        "SignWifiName": "WIFI名称"
     */

    // 签到时间
    public String SignTime = null;
    // 签到状态
    public String SignStatusName = null;
    // 签到名称
    public String SignName = null;
    // WIFI名称
    public String SignWifiName = null;
    // 签到地址
    public String SignAddress = null;
}
