package cn.renvalor.study.model.service3.group;

import java.util.List;

/**
 * Rooms to choose from and the members that can be called in the selected one.
 */
public class GroupRoomNaming {

    /*
        "ListData": [
            {
              "Id": "db20c51f-949b-4930-ae48-c2b7fd13ce3c",
              "Name": "教室1",
              "IsSelected": true
            },
            {
              "Id": "a0a23fe3-7d0f-49c1-93ac-7eea918555c8",
              "Name": "教室2",
              "IsSelected": false
            }
          ],
          "MemberList": [
            {
              "UserId": "3a41faaf-98ca-4fa4-a112-85ebccdb20da",
              "Name": "1",
              "HeadUrl": "img/xxxx.jpg",
              "Sex": "性别",
              "ClockStatusName": "内容",
              "NamingStatusName": "正常",
              "ClockStatus": 0,
              "ApplyId":"",
              "IsNamingEnable": true
            }
          ]
     */

    public List<Data> ListData = null;
    public List<Member> MemberList = null;

    /**
     * Inner, non-static class; IsSelected marks the current room.
     */
    public class Data {
        // ID
        public String Id = null;
        // 名称
        public String Name = null;
        // 选择
        public boolean IsSelected;
    }

    /**
     * Inner, non-static class. ClockStatus is an Integer, so it stays null when absent, unlike the
     * 0 used while entering clock-ins.
     */
    public class Member {
        public String ApplyId = null;
        // 用户标识
        public String UserId = null;
        // 用户名称
        public String Name = null;
        // 头像
        public String HeadUrl = null;
        // 性别
        public String Sex = null;
        // 打卡内容
        public String ClockStatusName = null;
        // 点名信息
        public String NamingStatusName = null;
        // 录入打卡时为0  查看打卡信息时的打卡状态（1：上班考勤打卡 2：下班考勤打卡）
        public Integer ClockStatus = null;
        // 是否能点名
        public boolean IsNamingEnable;
    }
}
