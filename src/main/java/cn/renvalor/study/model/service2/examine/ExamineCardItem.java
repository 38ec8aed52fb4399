/*
 * Answer-card item for an exam; it adds nothing to the example card it extends.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service2.example.ExampleCard;

public class ExamineCardItem extends ExampleCard {

}
