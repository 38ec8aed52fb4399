/*
 * Location source that callers start and stop by passing a holder, exposing the last fix and its
 * time.
 */
package cn.renvalor.study.api;

import android.location.Location;

import java.util.Date;

public interface LocationService {

    boolean isStart();

    Date getLastLocTime();

    Location getLastLocation();

    void stop(Object holder);

    void start(Object holder);

}
