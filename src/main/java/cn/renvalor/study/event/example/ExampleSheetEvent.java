/*
 * Immutable event pairing an Example with an int index; both public final fields are set once by
 * the constructor.
 */
package cn.renvalor.study.event.example;

import cn.renvalor.study.model.service2.example.Example;

public class ExampleSheetEvent {

    public final Example example;

    public final int index;

    public ExampleSheetEvent(Example example, int index) {
        this.example = example;
        this.index = index;
    }
}
