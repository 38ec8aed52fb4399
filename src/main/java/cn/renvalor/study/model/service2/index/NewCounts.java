package cn.renvalor.study.model.service2.index;

/**
 * Unread counts since LastGetTime; each int field stays 0 when not set.
 */
public class NewCounts {
    // 最近获取时间
    public String LastGetTime;
    // 新讨论主题的数量
    public int NewResCount;
    // 新通知的数量
    public int NewMsgCount;
    // 新考试数量
    public int NewTestCount;
    // 新练习数量
    public int NewExamCount;
    // 新组数量
    public int NewGroupCount;
}
