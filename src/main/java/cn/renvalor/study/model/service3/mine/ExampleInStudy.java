/*
 * One study test result for the mine page, whose answer cards are read through getAnswerCards.
 */
package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service2.example.ExampleResult;

import java.util.Collections;
import java.util.List;

/**
 * 我的-学习测试
 */

public class ExampleInStudy {

    public String ResId;         /* ResourceId */
    public String ResName;       /* 资源名称 */
    public String ExamId;        /* 考试ID */
    public String Title;         /* 考试名称 */
    public String CorrectRate;   /* 正确率 */
    public String AverageTime;   /* 平均用时 */
    public String UseTime;       /* 用时 x分x秒 */

    public List<ExampleResult> AnswerCards;        /* (列表)答题情况（圈子字段） */
    public List<ExampleResult> AnserCards;        /* (列表)答题情况（圈子字段） */
    /**
     * Prefers AnswerCards, then the AnserCards spelling, and returns an immutable empty list when
     * both are null, so callers never get null.
     */
    public List<ExampleResult> getAnswerCards(){
        return AnswerCards != null ? AnswerCards : AnserCards != null ? AnserCards : Collections.emptyList();
    }

}
