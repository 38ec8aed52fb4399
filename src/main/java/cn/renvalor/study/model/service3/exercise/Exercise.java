/*
 * Contract for a set of questions that can hand out its subjects and the answer card that matches
 * each subject.
 */
package cn.renvalor.study.model.service3.exercise;

import java.util.List;

public interface Exercise {

    String getId();

    String getTitle();

    int getCount();
    List<? extends Subject> getSubjects();
    Card getCardFromSubject(Subject subject);
}
