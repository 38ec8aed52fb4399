/*
 * Result subject for a practice; it adds nothing to the result subject it extends.
 */
package cn.renvalor.study.model.service2.example;

import cn.renvalor.study.model.service3.exercise.result.Subject;

public class ExampleResultSubject extends Subject {
}
