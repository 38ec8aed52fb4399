/*
 * Event wrapping a FindGroup in a public, mutable field set by the constructor.
 */
package cn.renvalor.study.event.group;

import cn.renvalor.study.model.service3.FindGroup;

public class GroupExitEvent {

    public FindGroup group;

    public GroupExitEvent(FindGroup group) {
        this.group = group;
    }
}
