/*
 * Event carrying an exercise id string in a public, mutable field.
 */
package cn.renvalor.study.event.exercise;

public class ExerciseAgainEvent {

    public String exerciseId;

    public ExerciseAgainEvent(String exerciseId) {
        this.exerciseId = exerciseId;
    }
}
