/*
 * Event pairing an int index with an exercise id; the index is final, the id is mutable.
 */
package cn.renvalor.study.event.exercise;

public class ExerciseSheetEvent {

    public final int index;

    public String exerciseId;

    public ExerciseSheetEvent(int index,String exerciseId) {
        this.index = index;
        this.exerciseId = exerciseId;
    }
}
