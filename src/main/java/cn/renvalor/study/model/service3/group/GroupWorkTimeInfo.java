/*
 * Attendance table. Each Data row is a member with up to six time-slot results, held alongside the
 * column titles and a plain member list. Data extends Member, so every row also carries UserId and
 * Name.
 */
package cn.renvalor.study.model.service3.group;

import java.util.List;

public class GroupWorkTimeInfo {

    public List<Data> Datas = null;
    public List<String> Titles = null;
    public List<Member> MemberList = null;

    public static class Data extends Member {

        /*
            "TimeData1": {
              "ClockStatusName": "正常",
              "NamingStatusName": "正常"
            }
         */

        public TimeData TimeData1 = null;
        /**
         * The slots are fixed fields TimeData1 to TimeData6, not a list; a slot the server does
         * not send stays null.
         */
        public TimeData TimeData2 = null;
        public TimeData TimeData3 = null;
        public TimeData TimeData4 = null;
        public TimeData TimeData5 = null;
        public TimeData TimeData6 = null;
    }

    public static class Member {

        public String UserId = null;
        public String Name = null;
    }

    public static class TimeData {

        /*
            "ClockStatusName": "正常",
            "NamingStatusName": "正常"
         */

        public String ClockStatusName = null;
        public String NamingStatusName = null;
        /**
         * Besides the two status texts, each slot can carry a leave application id.
         */
        public String LeaveApplyId = null;
    }
}
