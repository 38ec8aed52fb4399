/*
 * Result subject for an exam; it adds nothing to the result subject it extends.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service3.exercise.result.Subject;

public class ExamineResultSubject extends Subject {

}
