package cn.renvalor.study.model.service3.exercise;

import java.util.List;

/**
 * Question being answered; subclasses supply the option list through getItems.
 */
public abstract class Subject {
    // 类型(1:单选 2:多选 3:填空 4:判断)
    public int TypeCode;
    // 题目顺序
    public int SortNo;
    // 题目标识
    public String Id;
    // 所属题组内容
    public String GroupContent;
    // 题目内容(带左括号的内容)
    public String Content;
    // 答案
    public String Answer;
    // 使用时间
    public int UseTime;
    public String StartTime;
    // 分値
    public String Score;


    public abstract List<? extends Item> getItems();

}
