/*
 * An event carrying the region the user selected from the database.
 */
package cn.renvalor.study.event;

import cn.renvalor.study.model.database.Region;

public class RegionSelectedEvent {
    public Region region;

    public RegionSelectedEvent(Region region){
        this.region = region;
    }

}
