/*
 * Contract for a graded exercise: its subjects, the card for each subject, whether remarks are
 * allowed, and its resource id.
 */
package cn.renvalor.study.model.service3.exercise.result;

import java.util.List;

public interface Result {

    String getId();

    String getTitle();

    int getCount();

    List<? extends Subject> getSubjects();

    Card getCardFromSubject(Subject subject);

    boolean isAllowRemark();

    String getResId();
}
