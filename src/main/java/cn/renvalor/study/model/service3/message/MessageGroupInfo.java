package cn.renvalor.study.model.service3.message;

/**
 * 圈子信息
 */

public class MessageGroupInfo {
    public int CheckType;       /* (整数型)审核类型 计划总结：0_PlanSummary 圈子反馈：1_GroupFeedback 圈子点评：2_GroupAssess 请假审批：3_LeaveApproval 加入申请：4_JoinApplied */
    /**
     * For Evaluation actions, 1 titles the action as a reply and any other value as a review.
     */
    public int Option;          /* 选项 */
    public String Title;        /* 圈子名称 */
}
