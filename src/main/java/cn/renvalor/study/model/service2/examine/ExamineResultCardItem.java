/*
 * Result card item for an exam; it adds nothing to the result card it extends.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service3.exercise.result.Card;

public class ExamineResultCardItem extends Card {

}
