/*
 * Gives read access to the Example that a pager holds.
 */
package cn.renvalor.study.fragment.example;

import cn.renvalor.study.model.service2.example.Example;

public interface ExampleFramePager {
    Example getExample();
}
