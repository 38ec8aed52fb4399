/*
 * Event holding an exercise id string in a public, mutable field.
 */
package cn.renvalor.study.event.exercise;

public class ExerciseSheetResultClosedEvent {

    public String exerciseId;

    public ExerciseSheetResultClosedEvent(String exerciseId) {
        this.exerciseId = exerciseId;
    }
}
