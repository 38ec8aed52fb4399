/*
 * AnyEventType event pairing a resource id with a list of Directory entries; both public fields
 * are mutable and the list is stored by reference.
 */
package cn.renvalor.study.event.video;

import cn.renvalor.study.event.AnyEventType;
import cn.renvalor.study.model.service3.resource.Directory;

import java.util.List;

public class VideoPlayUpdatedEvent implements AnyEventType{

    public String mResId;

    public List<Directory> dirs;

    public VideoPlayUpdatedEvent(String mResId, List<Directory> dirs) {
        this.mResId = mResId;
        this.dirs = dirs;
    }
}
