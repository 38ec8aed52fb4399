/*
 * Result answer card for a practice; it adds nothing to the result card it extends.
 */
package cn.renvalor.study.model.service2.example;

import cn.renvalor.study.model.service3.exercise.result.Card;

public class ExampleResultCard extends Card {

}
