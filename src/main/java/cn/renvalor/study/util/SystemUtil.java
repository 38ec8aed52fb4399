/*
 * Detects which maker's push channel the device supports and caches the result as the enum
 * ordinal. The vendor SDK checks therefore run only while no value is stored.
 */
package cn.renvalor.study.util;

import android.os.Build;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;

import com.andframe.api.Cacher;
import com.coloros.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import org.android.agoo.xiaomi.MiPushRegistar;

public class SystemUtil {
    private static final String KEY_SYSTEM_TYPE = "sysType";

    public static System getSystem() {
        Cacher cacher = $.cache(KEY_SYSTEM_TYPE);
        // -1 means "not yet detected". Any stored ordinal skips detection.
        int systemtype = cacher.getInt(KEY_SYSTEM_TYPE, -1);
        if (systemtype == -1) {
            // The checks run in a fixed order and the first match wins, so a Meizu device is never
            // tested by the Oppo or Vivo SDKs. Huawei and Honor are recognised only by
            // Build.BRAND, ignoring case.
            System system = System.Other;
            if (MzSystemUtils.isBrandMeizu(App.app())) {
                system = System.Meizu;
            } else if (PushManager.isSupportPush(App.app())) {
                system = System.Oppo;
            } else if (PushClient.getInstance(App.app()).isSupport()) {
                system = System.Vivo;
            } else if (MiPushRegistar.checkDevice(App.app())) {
                system = System.Xiaomi;
            } else if (Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")) {
                system = System.Huawei;
            }
            systemtype = system.ordinal();
            cacher.put(KEY_SYSTEM_TYPE, systemtype);
        }
        // Maps the stored ordinal back to a constant. An ordinal that matches no constant falls
        // back to Other.
        for (System system : System.values()) {
            if (systemtype == system.ordinal()) {
                return system;
            }
        }
        return System.Other;
    }

    /**
     * The cache stores ordinals, so reordering or inserting constants changes what previously
     * stored numbers mean.
     */
    public enum System {
        None,
        Apple,
        Huawei,
        Xiaomi,
        Meizu,
        Oppo,
        Vivo,
        m1,
        m2,
        Other
    }
}
