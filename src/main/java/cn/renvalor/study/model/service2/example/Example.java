/*
 * A practice exercise exposed through the exercise interface, whose getters return the stored
 * fields. Unlike exams, its answer cards are not grouped by type. A subject's card is therefore
 * found by a direct Id scan of the flat AnswerCards list.
 */
package cn.renvalor.study.model.service2.example;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.List;

public class Example implements Exercise {
    /**
     * Id
     */
    public String Id;

    /**
     * name
     */
    public String Title;

    /**
     * 用时
     */
    public int UseTime;

    /**
     * 是否允许批注 默认false
     */
    public boolean IsAllowRemark;

    /**
     * 资源编号
     */
    public String ResId;

    /**
     * 题量
     */
    public int Count;
    /**
     * 答题卡
     */
    public List<ExampleCard> AnswerCards;

    /**
     * 题目
     */
    public List<ExampleSubject> Subjects;

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public List<? extends Subject> getSubjects() {
        return Subjects;
    }

    @Override
    public Card getCardFromSubject(Subject subject) {
        if (AnswerCards != null) {
            for (int i = 0; i < AnswerCards.size(); i++) {
                // Compares Ids with TextUtils.equals, so two null Ids match. The first matching
                // card wins, and null comes back when the list is null or nothing matches.
                if (TextUtils.equals(subject.Id, AnswerCards.get(i).Id)) {
                    return AnswerCards.get(i);
                }
            }
        }
        return null;
    }
}
