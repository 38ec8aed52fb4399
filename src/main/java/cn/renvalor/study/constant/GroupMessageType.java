/*
 * Lists the kinds of group message, each with a display label and the period it covers. Weekly
 * summaries and examinations use week, monthly ones use month, and all other kinds use none.
 */
package cn.renvalor.study.constant;

public enum GroupMessageType {

    Work("作业报告", DateType.none),
    Issue("问题咨询", DateType.none),
    Experience("心得体会", DateType.none),
    Thinking("思想汇报", DateType.none),
    WeeklySummarize("周总结", DateType.week),
    MonthlySummarize("月总结", DateType.month),
    OverSummarize("结束总结", DateType.none),
    WeeklyExamine("周考核", DateType.week),
    MonthlyExamine("月考核", DateType.month),
    Overall("结束总评", DateType.none),
    Other("其他", DateType.none);

    public final String remark;
    public final DateType type;

    /**
     * Tells whether a message refers to a week, a month or no particular period.
     */
    public enum DateType {
        none, week, month
    }
    GroupMessageType(String remark, DateType type) {
        this.type = type;
        this.remark = remark;
    }
}
