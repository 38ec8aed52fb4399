/*
 * Event wrapping an Examine in a public, non-final field assigned by its only constructor.
 */
package cn.renvalor.study.event.examine;

import cn.renvalor.study.model.service2.examine.Examine;

public class ExamineSubmittedEvent {

    public Examine examine;

    public ExamineSubmittedEvent(Examine examine) {
        this.examine = examine;
    }
}
