/*
 * Option item for a question; it adds nothing to the item it extends.
 */
package cn.renvalor.study.model.service2.example;

import cn.renvalor.study.model.service3.exercise.Item;

public class ExampleItem extends Item {

}
