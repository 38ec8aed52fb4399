// Stand-in for AMap location (com.amap.api.location): receives the client's fixes and errors.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
