/*
 * Holds the home screen's counters as plain public fields, with helpers that format the study
 * hours, total the per-group message counts and merge another HomeCount's group counts into this
 * one by GroupId.
 */
package cn.renvalor.study.model.service3.home;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的统计信息
 */

public class HomeCount {

    public int NewRankCount;     /* 新知员工活跃数（活跃排行用户数） */
    public int NewGroupCount;    /* 新知圈子数 */
    public int NewsMsgCount;     /* 知鸟资讯未读消息数 */

    public int MyNewMsgCount;    /* 个人新消息数 */
    public int MyNewTestCount;   /* 新测试数 */
    public int MyNewQuestCount;  /* 新问卷数 */

    public List<GroupMsgCount> MyGroupMsgCount;  /* 小组消息数 */

    /**
     * Sums MsgCount over every group entry. A null list gives 0, so after clearGroupMsgCount the
     * total reads 0.
     */
    public int getGroupMsgCount() {
        int msgCount = 0;
        if (MyGroupMsgCount != null){
            for (GroupMsgCount groupMsgCount : MyGroupMsgCount){
                msgCount += groupMsgCount.MsgCount;
            }
        }
        return msgCount;
    }

    public int MyMsgCount;       /* 我的消息数 */
    public int MyResCount;       /* 我的资源数 */
    public float MyResStudyHour; /* 我的资源学习总时长 单位：小时 */
    /**
     * Formats with at most two decimals and appends the unit, e.g. 1.5 gives "1.5学时" and 3.0 gives
     * "3学时".
     */
    public String getMyResStudyHour(){
        return new DecimalFormat("#.##").format(MyResStudyHour) + "学时";
    }
    public int MyTestCount;      /* 我的测试题数 */
    public int MyQuestCount;     /* 我的问卷题数 */
    public int MyErrCount;       /* 错题数量 */
    public int MyGroupCount;     /* 我的圈子数 */

    public void clearGroupMsgCount() {
        this.MyGroupMsgCount = null;
    }

    /**
     * educations must be non-null. If this side has no list, it takes the other's list reference
     * itself, not a copy. If only the other list is null, nothing changes.
     */
    public void combineGroupMsgCount(HomeCount educations) {
        if (this.MyGroupMsgCount == null){
            this.MyGroupMsgCount = educations.MyGroupMsgCount;
        }
        else if(educations.MyGroupMsgCount != null){
            // Counts for the same GroupId are added into this side's objects in place, and the
            // rebuilt list follows HashMap order, not input order; e.g. [A:2, B:1] plus [A:3, C:4]
            // gives A:5, B:1, C:4.
            Map<String, GroupMsgCount> msgcounts = new HashMap<>();
            for (GroupMsgCount info : this.MyGroupMsgCount){
                msgcounts.put(info.GroupId, info);
            }
            for (GroupMsgCount info : educations.MyGroupMsgCount){
                GroupMsgCount exists = msgcounts.get(info.GroupId);
                if (exists == null){
                    msgcounts.put(info.GroupId, info);
                }
                else{
                    exists.MsgCount += info.MsgCount;
                }
            }
            this.MyGroupMsgCount = new ArrayList<>(msgcounts.values());
        }
    }

    public static class GroupMsgCount{
        public String GroupId;  /* Guid 圈子ID */
        public int MsgCount;    /* Int 圈子消息数 */
    }
}
