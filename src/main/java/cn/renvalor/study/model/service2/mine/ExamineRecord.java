package cn.renvalor.study.model.service2.mine;

/**
 * One exam attempt in the user's records; Score and UseTime are kept as text.
 */
public class ExamineRecord {
    public String Id;
    // 试卷标识
    public String Title;
    // 分数
    public String Score;
    // 是否测试结束
    public boolean IsOver;
    // 是否通过
    public boolean IsPass;
    // 考试时间
    public String ExamTime;
    // 考试来源
    public String FromName;
    // 考试用时
    public String UseTime;
    // 考试类型
    public int ResType;
}
