/*
 * Event wrapping an ExampleResult in a public, non-final field set by the constructor.
 */
package cn.renvalor.study.event.example;

import cn.renvalor.study.model.service2.example.ExampleResult;

public class ExampleAgainEvent {

    public ExampleResult result;

    public ExampleAgainEvent(ExampleResult result) {
        this.result = result;
    }
}
