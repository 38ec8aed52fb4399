package cn.renvalor.study.model.service3.exercise.result;

import cn.renvalor.study.model.service3.exercise.Item;

import java.util.List;

/**
 * Question in a result view; UseTime and AverageTime are kept as text.
 */
public class Subject {
    // 题目标识
    public String Id;
    // 题组内容
    public String GroupContent;
    // 题目类型
    public int TypeCode;
    // 题目排序号
    public int SortNo;
    // 分值
    public String Score;
    // 题目内容
    public String Content;
    // 答案
    public String Answer;
    // 答案(标准.加备注)
    public String StandardAnswer;
    // 用时
    public String UseTime;
    // 解析
    public String Explain;
    // 正确率
    public String CorrectRate;
    // 是否正确
    public boolean IsCorrect;
    // 是否收藏
    public boolean IsCollected;
    // 平均用时
    public String AverageTime;
    // 易错项
    public String EasyErrorItemCode;
    // 选项
    public List<Item> Items;
}
