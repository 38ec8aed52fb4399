/*
 * Fills a timestamp and device, user and app details in its constructor, read from Build, the
 * static IDs in Network, and App. The name, message and stack fields are left for the caller to
 * set.
 */
package cn.renvalor.study.model.entity;

import android.os.Build;

import cn.renvalor.study.app.App;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.SystemUtil;

import com.andframe.util.android.AfDensity;
import com.andframe.util.java.AfDateFormat;

import java.util.Date;
import java.util.Locale;

public class DebugLog {

    public String name;
    public String message;
    public String stackTrace;
    public String stackQuick;

    public String time;
    public String system;
    public String brand;
    public String model;
    public String device;
    public String display;

    public String userId;
    public String organId;

    public String appName;
    public String appVersion;
    public String appPackage;

    public DebugLog() {
        time = AfDateFormat.STANDARD.format(new Date());
        brand = SystemUtil.getSystem().name() + Build.BRAND;

        model = Build.MODEL;
        device = Build.DEVICE;
        system = "Android " + Build.VERSION.RELEASE;
        // Height comes before width, so a screen 1920 pixels high and 1080 wide gives "1920x1080".
        display = String.format(Locale.CHINA, "%dx%d", AfDensity.getHeightPixels(), AfDensity.getWidthPixels());

        userId = Network.USER_ID;
        organId = Network.ORGAN_ID;

        appName = App.app().getAppName();
        appVersion = App.app().getVersion();
        appPackage = App.app().getPackageName();

    }
}
