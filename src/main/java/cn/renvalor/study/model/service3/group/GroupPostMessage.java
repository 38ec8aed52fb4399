package cn.renvalor.study.model.service3.group;

import com.andframe.annotation.model.MinInt;

public class GroupPostMessage {
    // 1：消息 2：通知 3：作业 4：请假 5：资源 6：考勤 7：评价
    @MinInt(min = 1, value = "请选择类型")
    public int chatType;
    // 开始时间
    public String startDate;
    // 结束时间
    public String endDate;
    // 月份
    public String month;
    // 接收人 用户标识组"1,2,3,"
    public String acceptUserId;
    // 资源标识
    public String taskResId;
    // 内容
    public String content;
    // 是否分享 0：否 1：是
    public int shareFlag;
    // AIT用户标识组 用户标识组"1,2,3,"
    public String AntUserIdList;

    // 评价人值
    public int gradeScoreValue;

    /**
     * Sets the new chatType and clears all per-type fields, but gradeScoreValue keeps its old
     * value. Use it before filling the form for another type.
     */
    public void reset(int chatType) {
        this.chatType = chatType;
        startDate = null;
        endDate = null;
        month = null;
        acceptUserId = null;
        taskResId = null;
        content = null;
        shareFlag = 0;
        AntUserIdList = null;
    }
}
