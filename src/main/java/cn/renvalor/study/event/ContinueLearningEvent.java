/*
 * An event carrying a resource id and an example result, used to resume learning at that point.
 */
package cn.renvalor.study.event;

import cn.renvalor.study.model.service2.example.ExampleResult;

public class ContinueLearningEvent implements AnyEventType {

    public String resId;
    public ExampleResult example;

    public ContinueLearningEvent(String resId, ExampleResult example){
        this.resId = resId;
        this.example = example;
    }
}
