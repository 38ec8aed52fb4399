package com.lib.umeng.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unread counters per category; group counts are kept per group id in MyGroupMsgCount.
 */
public class MessageCount {

    static public class GroupMsgCount {
        public String GroupId;
        public int MsgCount;
    }

    public int MyNewMsgCount;

    public int NewsMsgCount;
    public int NewGroupCount;
    public int NewRankCount;
    public List<GroupMsgCount> MyGroupMsgCount;

    public String userId = "default";

    /**
     * A null group list counts as zero, so this never throws on a fresh instance.
     */
    public int getTotalCount() {
        return getGroupMsgCount() + MyNewMsgCount + NewsMsgCount + NewGroupCount + NewRankCount;
    }

    public int getGroupMsgCount() {
        int total = 0;
        if(MyGroupMsgCount != null) {
            for (GroupMsgCount groupMsgCount : MyGroupMsgCount) {
                total += groupMsgCount.MsgCount;
            }
        }
        return total;
    }

    public void clearGroupMsgCount() {
        MyGroupMsgCount = null;
    }

    /**
     * Merges another instance's group counts into this one, summing entries that share a GroupId.
     */
    public void combineGroupMsgCount(MessageCount count) {
        // With no local list, the other instance's list is adopted by reference, not copied, so
        // later additions change both.
        if (MyGroupMsgCount == null) {
            MyGroupMsgCount = count.MyGroupMsgCount;
        } else if (count.MyGroupMsgCount != null) {
            Map<String, GroupMsgCount> groupMsgCount = new HashMap<>();
            for (GroupMsgCount msgCount : MyGroupMsgCount) {
                groupMsgCount.put(msgCount.GroupId, msgCount);
            }
            for (GroupMsgCount msgCount : count.MyGroupMsgCount) {
                GroupMsgCount oldMsgCount = groupMsgCount.get(msgCount.GroupId);
                if (oldMsgCount == null) {
                    groupMsgCount.put(msgCount.GroupId, msgCount);
                } else {
                    oldMsgCount.MsgCount += msgCount.MsgCount;
                }
            }
            // Rebuilt from a HashMap, so the original group order is not kept.
            MyGroupMsgCount = new ArrayList<>(groupMsgCount.values());
        }
    }
    /**
     * Adds msgCount to the entry for groupId or appends a new entry; groupId must be non-null once
     * the list exists.
     */
    public void addGroupMessage(String groupId, int msgCount) {
        if (MyGroupMsgCount == null) {
            MyGroupMsgCount = new ArrayList<>();
        } else {
            for (GroupMsgCount msgCount1 : MyGroupMsgCount) {
                if (groupId.equals(msgCount1.GroupId)) {
                    msgCount1.MsgCount += msgCount;
                    return;
                }
            }
        }
        GroupMsgCount count = new GroupMsgCount();
        count.GroupId = groupId;
        count.MsgCount += msgCount;
        MyGroupMsgCount.add(count);
    }
}
