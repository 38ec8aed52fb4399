/*
 * Groups answer-card items under one question-type name.
 */
package cn.renvalor.study.model.service2.examine;

import java.util.List;

public class ExamineCard {
    /**
     * 题型名称
     */
    public String TypeName;

    /**
     * 题目
     */
    public List<ExamineCardItem> Items;
}
