/*
 * Event for an answered exercise, carrying its id, Subject, Card, answer text, index and a
 * Runnable error callback for the receiver to run; only exerciseId is non-final.
 */
package cn.renvalor.study.event.exercise;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;

public class ExerciseAnsweredEvent {

    public String exerciseId;

    public final Subject subject;

    public final String answer;

    public final Card card;

    public final Runnable error;

    public final int index;

    /**
     * Card comes before answer in the argument list, and index before error.
     */
    public ExerciseAnsweredEvent(String exerciseId, Subject subject, Card card, String answer, int index, Runnable error) {
        this.exerciseId = exerciseId;
        this.index = index;
        this.subject = subject;
        this.answer = answer;
        this.card = card;
        this.error = error;
    }
}
