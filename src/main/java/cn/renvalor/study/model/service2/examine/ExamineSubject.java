/*
 * An exam question that stores its option list and returns that same list from the getItems
 * override.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service2.example.ExampleItem;
import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.List;

public class ExamineSubject extends Subject {
    /**
     * 选项内容
     */
    public List<ExampleItem> Items;

    /**
     * 选项内容
     */
    @Override
    public List<ExampleItem> getItems() {
        // Returns the stored list itself, which is null when no options were set.
        return Items;
    }
}
