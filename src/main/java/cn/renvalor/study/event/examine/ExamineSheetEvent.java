/*
 * Immutable event pairing an Examine with an int index, both set once by the constructor in public
 * final fields.
 */
package cn.renvalor.study.event.examine;

import cn.renvalor.study.model.service2.examine.Examine;

public class ExamineSheetEvent {

    public final Examine examine;

    public final int index;

    public ExamineSheetEvent(Examine examine, int index) {
        this.examine = examine;
        this.index = index;
    }
}
