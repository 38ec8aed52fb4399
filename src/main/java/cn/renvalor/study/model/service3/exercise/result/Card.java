/*
 * Graded answer card for one question: the answer given and whether it was correct.
 */
package cn.renvalor.study.model.service3.exercise.result;

public class Card {
    // 卡片id
    public String Id;
    // 排序号(题目排序号*100+小题目排序号)
    public int SortNo;
    // 答案
    public String Answer;
    // 是否正确
    public boolean IsCorrect;
}
