/*
 * An event delivering a newly obtained device location to subscribers.
 */
package cn.renvalor.study.event;

import android.location.Location;

public class LocationChangedEvent implements AnyEventType {
    public Location location;

    public LocationChangedEvent(Location location){
        this.location = location;
    }
}
