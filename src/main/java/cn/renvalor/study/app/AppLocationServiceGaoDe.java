/*
 * Runs an AMap location client as a single shared LocationService instance. Callers register with
 * start(o) and unregister with stop(o), and the client keeps locating while any registered object
 * remains. Each successful fix is cached as the last location and time, copied into Network's
 * static latitude, longitude and address fields, and posted as a LocationChangedEvent. A failed
 * fix posts a LocationErrorEvent instead.
 */
package cn.renvalor.study.app;

import android.content.Context;
import android.location.Location;

import cn.renvalor.study.api.LocationService;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.event.LocationErrorEvent;
import cn.renvalor.study.network.Network;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valnora.$;
import com.orhanobut.logger.Logger;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 使用高德地图的定位实现
 */
public class AppLocationServiceGaoDe implements LocationService, AMapLocationListener {

    /**
     * Created once by getInstance; the Context passed on that first call is the one the client
     * keeps.
     */
    private static AppLocationServiceGaoDe mInstance;
    private AMapLocationClient client;
    private Date mLastLocationTime = null;
    private Location mLastLocation = null;
    /**
     * Objects that currently want updates. As a HashSet, calling start twice with the same object
     * registers it once, and a single stop removes it.
     */
    private Set<Object> mSet = new HashSet<>();
    /**
     * Read and written under the class lock in startInternal and stopInternal, so the client is
     * started or stopped at most once per state change.
     */
    private boolean mIsStarted = false;

    // 初始化client
    private AppLocationServiceGaoDe(Context context) {
        client = new AMapLocationClient(context);
        client.setLocationOption(getDefaultLocationClientOption());
        client.setLocationListener(this);
    }

    /**
     * Continuous high-accuracy locating with a fix every 2000 ms, GPS results first and addresses
     * included.
     */
    private AMapLocationClientOption getDefaultLocationClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setGpsFirst(true);// 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
        option.setHttpTimeOut(30000);// 设置定位请求超时时间，单位毫秒,默认30000毫秒，建议超时时间不要低于8000毫秒。
        option.setInterval(2000);// 设置定位间隔,默认2000毫秒，最小间隔为1000毫秒,如果为单次定位模式$option.setOnceLocation(true)则忽略。
        // 如果设置缺省或0到999，连续定位模式会已1000间隔定位。
        option.setNeedAddress(true);// 设置是否返回地址信息（默认返回地址信息）
        option.setOnceLocation(false);// 设置是否单次定位
        option.setOnceLocationLatest(false);// 单次定位时，设置是否将最近3s内的缓存结果，直接返回
        option.setSensorEnable(false);// 设置手机传感器是否参与反编译地址，默认在未得到GPS结果之前会利用传感器的结果反编译地址，不建议设置为true
        option.setWifiScan(true);// 设置是否wifi扫描，默认true，为true时会扫描用户手机周边wifi环境提高精度；false时降低耗电，降低首次定位速度
        option.setLocationCacheEnable(true);// 设置是否使用缓存定位，默认true，当主动调用停止服务后，再次请求定位，会返回上次请求位置结果
        return option;
    }

    /**
     * Locks the same class monitor that startInternal and stopInternal use; any Context passed
     * after the first call is ignored.
     */
    public static AppLocationServiceGaoDe getInstance(Context context) {
        synchronized (AppLocationServiceGaoDe.class) {
            if (mInstance == null) {
                mInstance = new AppLocationServiceGaoDe(context);
            }
            return mInstance;
        }
    }

    @Override
    public boolean isStart() {
        return mIsStarted;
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
    public void stop(Object o) {
        // Stopping with an object that was never started still stops the client if the set is
        // empty; the mIsStarted check keeps stopLocation from being called twice.
        mSet.remove(o);
        if (mSet.size() == 0) {
            stopInternal(App.app());
        }
    }

    @Override
    public void start(Object o) {
        mSet.add(o);
        // A second caller does not restart the client, because startInternal does nothing while
        // mIsStarted is true.
        startInternal(App.app());
    }

    /**
     * 停止定位，防止不必要的电量消耗
     */
    private void stopInternal(Context context) {
        synchronized (AppLocationServiceGaoDe.class) {
            if (mIsStarted) {
                client.stopLocation();
                mIsStarted = false;
            }
        }
    }

    /**
     * 开始定位 定位监听
     */
    private void startInternal(Context context) {
        synchronized (AppLocationServiceGaoDe.class) {
            if (!mIsStarted) {
                client.startLocation();
                mIsStarted = true;
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                mLastLocation = amapLocation;
                mLastLocationTime = new Date();
                Network.latitude = amapLocation.getLatitude();
                Network.longitude = amapLocation.getLongitude();
                Network.gpsAddress = amapLocation.getAddress();
                $.event().post(new LocationChangedEvent(amapLocation));
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                if (App.app().isDebug()) {
                    Logger.e("定位失败:%s", amapLocation.getErrorInfo());
                }
                $.event().post(new LocationErrorEvent(amapLocation));
            }
        }


    }
}
