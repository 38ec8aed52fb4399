/*
 * An examination as the exercise interface sees it. The id, title, count and subjects are returned
 * as stored. Answer-card entries are found for a subject by a nested search, because cards group
 * their items by question type. The lookup walks every card and every item, compares the subject's
 * Id with each item's Id, and returns the first match or null.
 */
package cn.renvalor.study.model.service2.examine;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.List;

public class Examine implements Exercise {
    /**
     * Id
     */
    public String Id;

    /**
     * name
     */
    public String Title;

    /**
     * 总分
     */
    public int FullScore;

    /**
     * 题量
     */
    public int Count;

    /**
     * 可做用时
     */
    public int UsableTime;

    /**
     * 答题卡
     */
    public List<ExamineCard> AnswerCards;

    /**
     * 题目
     */
    public List<ExamineSubject> Subjects;

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public String getId() {
        return Id;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public List<? extends ExamineSubject> getSubjects() {
        // Returns the stored list itself, which is null when no subjects were set.
        return Subjects;
    }

    @Override
    public Card getCardFromSubject(Subject subject) {
        // A null card list or a card with null Items is skipped rather than failing, so a partly
        // filled exam yields null instead of throwing.
        if (AnswerCards != null) {
            for (ExamineCard card : AnswerCards) {
                if (card.Items != null) {
                    for (ExamineCardItem cardItem : card.Items) {
                        // TextUtils.equals treats two null Ids as equal, so a subject without an
                        // Id matches the first item that also lacks one.
                        if (TextUtils.equals(subject.Id, cardItem.Id)) {
                            return cardItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取题目的AnswerCard
     */
    public ExamineCardItem getCardItem(ExamineSubject subject) {
        // Runs the same search as getCardFromSubject but is typed to this exam's own item class,
        // so callers need no cast.
        if (AnswerCards != null) {
            for (ExamineCard card : AnswerCards) {
                if (card.Items != null) {
                    for (ExamineCardItem cardItem : card.Items) {
                        if (TextUtils.equals(subject.Id, cardItem.Id)) {
                            return cardItem;
                        }
                    }
                }
            }
        }
        return null;
    }
}
