/*
 * One answer option of a question: sort order, option id and text content.
 */
package cn.renvalor.study.model.service3.exercise;

public class Item {
    // 排序号
    public int SortNo;
    // 答案标识
    public String Id;
    // 内容
    public String Content;
}
