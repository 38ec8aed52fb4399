/*
 * Immutable event bundling an Example with an index, its ExampleSubject and its ExampleCard; the
 * constructor assigns each argument, in order, to the public final field of the same name.
 */
package cn.renvalor.study.event.example;

import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service2.example.ExampleCard;
import cn.renvalor.study.model.service2.example.ExampleSubject;

public class ExampleAnsweredInStudyEvent {

    public final Example example;

    public final int index;

    public final ExampleSubject subject;

    public final ExampleCard card;

    public ExampleAnsweredInStudyEvent(Example example, int index, ExampleSubject subject, ExampleCard card) {
        this.example = example;
        this.index = index;
        this.subject = subject;
        this.card = card;
    }
}
