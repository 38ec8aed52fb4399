/*
 * Answer card for a practice exercise, which can be created empty or with its Id preset.
 */
package cn.renvalor.study.model.service2.example;

import cn.renvalor.study.model.service3.exercise.Card;

public class ExampleCard extends Card {

    public ExampleCard(){

    }
    public ExampleCard(String id){
        Id = id;
    }
}
