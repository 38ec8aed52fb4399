/*
 * Record of a finished examination with score statistics, pass flag, answer-view permission and
 * date, plus answer cards and subjects. Cards and subjects are linked both ways. From a subject,
 * the matching item is found by comparing Ids across all cards. From a card item, the subject is
 * taken by position using the item's one-based SortNo. The answer-open date is parsed from text on
 * each call and falls back to time zero on any failure, and exam results never allow remarks.
 */
package cn.renvalor.study.model.service2.examine;

import android.text.TextUtils;

import cn.renvalor.study.model.service3.exercise.result.Card;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.Subject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExamineResult implements Result {
    /**
     * 记录编号
     */
    public String Id;
    /**
     * 试卷编号
     */
    public String ResId;

    /**
     * 试卷名称
     */
    public String Title;

    /**
     * 试卷题量
     */
    public int Count;
    /**
     * 分数
     */
    public String Score;
    /**
     * 是否通过
     */
    public boolean IsPass;
    /**
     * 平均分
     */
    public String AverageScore;
    /**
     * 最高分
     */
    public String MaxScore;
    /**
     * 耗时
     */
    public String UseTime;

    /**
     * 答案打开时间
     */
    public String OpenViewAnswerDate;

    /**
     * 是否允许查看答案
     */
    public boolean IsAllowViewAnswer;
    /**
     * 答案卡
     */
    public List<ExamineResultCard> AnswerCards;

    /**
     * 题目列表
     */
    public List<ExamineResultSubject> Subjects;

    /**
     * Finds this subject's card item by comparing Ids across every card's items, skipping null
     * lists. It returns the first match, or null if there is none.
     */
    public ExamineResultCardItem getCardItem(ExamineResultSubject subject) {
        if (AnswerCards != null) {
            for (ExamineResultCard card : AnswerCards) {
                if (card.Items != null) {
                    for (ExamineResultCardItem cardItem : card.Items) {
                        if (TextUtils.equals(subject.Id, cardItem.Id)) {
                            return cardItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    public ExamineResultSubject getSubject(ExamineResultCardItem cardItem) {
        // SortNo is one-based, so SortNo 3 maps to index 2 when there are at least 3 subjects.
        // SortNo 5 with 4 subjects fails the size check and returns null.
        if (Subjects != null && cardItem != null && Subjects.size() > cardItem.SortNo - 1) {
            return Subjects.get(cardItem.SortNo - 1);
        }
        return null;
    }
    public Date getOpenViewAnswerDate() {
        try {
            // Parses a year-month-day text; any parse failure is caught below.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(OpenViewAnswerDate);
        } catch (Throwable e) {
            // Returns the epoch (time zero) instead of null, so callers always get a non-null
            // Date.
            return new Date(0);
        }
    }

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
        // Exam results never allow remarks, unlike example results, which report a stored flag.
        return false;
    }

    @Override
    public List<ExamineResultSubject> getSubjects() {
        return Subjects;
    }

    @Override
    public Card getCardFromSubject(Subject subject) {
        // Performs the same Id search as getCardItem but is typed to the result interface's Card.
        // Null lists are skipped, two null Ids count as equal, and null is returned when nothing
        // matches.
        if (AnswerCards != null) {
            for (ExamineResultCard card : AnswerCards) {
                if (card.Items != null) {
                    for (ExamineResultCardItem cardItem : card.Items) {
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
