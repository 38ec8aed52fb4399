/*
 * Event wrapping a GroupPostScan in a public, mutable field assigned by its constructor.
 */
package cn.renvalor.study.event.group;

import cn.renvalor.study.model.service3.group.GroupPostScan;

public class GroupScanSignPostEvent {

    public GroupPostScan scan;

    public GroupScanSignPostEvent(GroupPostScan scan) {
        this.scan = scan;
    }
}
