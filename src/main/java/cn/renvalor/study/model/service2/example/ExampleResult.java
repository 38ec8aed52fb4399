/*
 * Record of a finished practice with correct rate, times, remark permission, answer cards and
 * subjects, exposed through the result interface. Getters return the stored fields, and the card
 * for a subject is found by a linear Id scan of a flat card list.
 */
package cn.renvalor.study.model.service2.example;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.result.Card;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.Subject;

import java.util.List;

public class ExampleResult implements Result {
    /**
     * 记录编号
     */
    public String Id;
    /**
     * 资源编号
     */
    public String ResId;
    /**
     * 自定义资源名称
     */
    public String Title;
    /**
     * 资源题量
     */
    public int Count;
    /**
     * 是否允许批注
     */
    public boolean IsAllowRemark;
    /**
     * 正确率
     */
    public String CorrectRate;
    /**
     * 耗时
     */
    public String UseTime;
    /**
     * 平均用时
     */
    public String AverageTime;
    /**
     * 答案卡
     */
    public List<ExampleResultCard> AnswerCards;
    /**
     * 题目
     */
    public List<ExampleResultSubject> Subjects;

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getResId() {
        return ResId;
    }

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public boolean isAllowRemark() {
        // Reports the stored flag, which is false unless set.
        return IsAllowRemark;
    }

    @Override
    public List<ExampleResultSubject> getSubjects() {
        return Subjects;
    }

    @Override
    public Card getCardFromSubject(Subject subject) {
        if (AnswerCards != null) {
            for (int i = 0; i < AnswerCards.size(); i++) {
                // Index loop using TextUtils.equals, in which the first card whose Id equals the
                // subject's wins and two null Ids also match. A null list or no match gives null.
                if (TextUtils.equals(subject.Id, AnswerCards.get(i).Id)) {
                    return AnswerCards.get(i);
                }
            }
        }
        return null;
    }
}
