/*
 * Member message feed: the messages, together with lists of message types and of members.
 */
package cn.renvalor.study.model.service3.group;

import java.util.List;

public class GroupMemberMsg {
    // 消息数据
    public List<GroupMessage> MsgList = null;
    public List<TypeName> MsgTypeList = null;
    public List<Member> MemberList = null;

    public static class Member {
        public String UserId = null;
        public String Name = null;
    }

    /**
     * Separate from GroupData.TypeName; this version has no BackActionType.
     */
    public static class TypeName {
        // 班级消息类型
        public int ChatType;
        // 班级消息内容
        public String Name;
    }
}
