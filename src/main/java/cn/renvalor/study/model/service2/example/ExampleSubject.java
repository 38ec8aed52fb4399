/*
 * A practice question that is an exam subject with an added collected flag.
 */
package cn.renvalor.study.model.service2.example;

import cn.renvalor.study.model.service2.examine.ExamineSubject;

public class ExampleSubject extends ExamineSubject {
    public boolean IsCollected;
}
