/*
 * Extends an examination with its pre-start state: whether it can start or has started, its notes
 * and start time, and two integer spans to start and to end.
 */
package cn.renvalor.study.model.service2.examine;

public class ExaminationNotes extends Examine{
    public boolean IsCanStart;
    /**
     * 试卷说明
     */
    public String TestNotes;
    /**
     * 测试时间
     */
    public String StartTestTime;
    /**
     * 是否开始
     */
    public boolean IsStarted;
    /**
     * 距开始时间
     */
    public int DelayTime;
    /**
     * 距结束时间
     */
    public int SpaceTime;
}
