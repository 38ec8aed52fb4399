/*
 * Process-wide location source on the Android LocationManager. Callers join with start(holder) and
 * leave with stop(holder); updates run while any holder remains. Each fix is stored, posted as a
 * LocationChangedEvent and reverse-geocoded in the background into Network.gpsAddress. The start
 * flag and provider registration are guarded by a lock on the class.
 */
package cn.renvalor.study.app;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.renvalor.study.api.LocationService;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.network.Network;

import com.valnora.$;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功    能：系统定位服务
 */

public class AppLocationService implements LocationService, LocationListener {
    /**
     * Lazy singleton, created under the class lock on first getInstance.
     */
    private static AppLocationService mInstance = null;

    private boolean mIsStart = false;
    private Date mLastLocationTime = null;
    private Location mLastLocation = null;
    /**
     * Holders keeping updates alive; as a set, adding the same holder twice counts once, so one
     * stop releases it.
     */
    private Set<Object> mSet = new HashSet<>();

    private AppLocationService() {

    }

    public static AppLocationService getInstance() {
        synchronized (AppLocationService.class) {
            if (mInstance == null) {
                mInstance = new AppLocationService();
            }
            return mInstance;
        }
    }

    @Override
    public boolean isStart() {
        return mIsStart;
    }

    @Override
    public Date getLastLocTime() {
        return mLastLocationTime;
    }

    @Override
    public Location getLastLocation() {
        return mLastLocation;
    }

    @Override
    public void stop(Object holder) {
        mSet.remove(holder);
        // Updates stop once the last holder leaves; stopping a holder never added also stops them
        // if the set is empty.
        if (mSet.size() == 0) {
            stopInternal(App.app());
        }
    }

    @Override
    public void start(Object holder) {
        mSet.add(holder);
        // startInternal does nothing when already running, so later holders only join the set.
        startInternal(App.app());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLastLocation = location;
            // The time is the fix's own timestamp, not when it was received.
            mLastLocationTime = new Date(location.getTime());
            $.event().post(new LocationChangedEvent(location));
            // When geocoding yields an address, its first line goes into Network.gpsAddress and
            // the event is posted again, so listeners see a fix once with coordinates and again
            // once the address is known.
            $.task().builder(this)
                    .load(() -> {
                        // 根据经纬度逆地理编译出当前地址
                        return new Geocoder(App.app())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    })
                    .isEmpty(list -> {
                        return list == null || list.size() == 0;
                    })
                    .loadSuccess(list -> {
                        Network.gpsAddress = list.get(0).getAddressLine(0);
                        $.event().post(new LocationChangedEvent(location));
                    })
                    .post();
        }
    }


    /**
     * 停止定位
     */
    private void stopInternal(Context context) {
        synchronized (AppLocationService.class) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // mIsStart keeps removeUpdates from running when nothing was registered.
            if (manager != null && mIsStart) {
                mIsStart = false;
                manager.removeUpdates(this);
            }
        }
    }

    /**
     * 开始定位
     */
    private void startInternal(Context context) {
        synchronized (AppLocationService.class) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null && !mIsStart) {
                // Seeds with the last known GPS fix, else the network one, so listeners get a
                // position before the first update.
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    onLocationChanged(location);
                } else {
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
                List<String> providers = manager.getProviders(true);
                String name = LocationManager.GPS_PROVIDER;
                // GPS is used unless it is disabled while the network provider is enabled; with
                // neither enabled GPS is still requested.
                if (!providers.contains(LocationManager.GPS_PROVIDER) && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    name = LocationManager.NETWORK_PROVIDER;
                }
                // Minimum interval 5000 ms and minimum distance 10 m between updates.
                manager.requestLocationUpdates(name, 5000, 10, this);
                mIsStart = true;
            }
        }
    }

    /**
     * Provider status and enable/disable changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
