/*
 * Event holding an ExampleResult in a public, mutable field assigned by its single constructor.
 */
package cn.renvalor.study.event.example;

import cn.renvalor.study.model.service2.example.ExampleResult;

public class ExampleSheetResultClosedEvent {

    public ExampleResult result;

    public ExampleSheetResultClosedEvent(ExampleResult result) {
        this.result = result;
    }
}
