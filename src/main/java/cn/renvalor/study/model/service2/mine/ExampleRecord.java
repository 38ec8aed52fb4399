/*
 * Plain record of one finished practice attempt: title, correct rate, end flag, time, source and
 * time taken, all as sent.
 */
package cn.renvalor.study.model.service2.mine;

public class ExampleRecord {
    public String Id;
    // 试卷标识
    public String Title;
    // 准确率
    public String CorrectRate;
    // 是否测试结束
    public boolean IsOver;
    // 考试时间
    public String ExamTime;
    // 考试来源
    public String FromName;
    // 考试用时
    public String UseTime;
}
