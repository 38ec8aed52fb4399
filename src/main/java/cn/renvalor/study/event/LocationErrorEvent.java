/*
 * An event reporting a location failure, carrying whatever Location was available.
 */
package cn.renvalor.study.event;

import android.location.Location;

public class LocationErrorEvent implements AnyEventType {

    public Location location;

    public LocationErrorEvent(Location location){
        this.location = location;
    }

}
