package com.lib.umeng.util;

import android.os.Build;

import com.andframe.api.Cacher;
import com.andframe.application.AfApp;
import com.valnora.$;
import com.coloros.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import org.android.agoo.xiaomi.MiPushRegistar;

public class SystemUtil {

    private static final String KEY_SYSTEM_TYPE = "sysType";

    /**
     * Cached by ordinal, so reordering or inserting constants changes the meaning of values
     * already stored.
     */
    public enum System {
        None, Apple, Huawei, Xiaomi, Meizu, Oppo, Vivo, m1, m2, Other
    }

    /**
     * Detects the push vendor once and caches the result; later calls read the cache.
     */
    public static SystemUtil.System getSystem() {
        Cacher cacher = $.cache(KEY_SYSTEM_TYPE);
        int type = cacher.getInt(KEY_SYSTEM_TYPE, -1);

        // -1 means nothing is cached yet. Detection order matters: the first SDK that claims the
        // device wins, and Huawei is matched only by brand.
        if (type == -1) {
            SystemUtil.System system = SystemUtil.System.Other;
            if (MzSystemUtils.isBrandMeizu(AfApp.get())) {
                system = SystemUtil.System.Meizu;
            } else if (PushManager.isSupportPush(AfApp.get())) {
                system = SystemUtil.System.Oppo;
            } else if (PushClient.getInstance(AfApp.get()).isSupport()) {
                system = SystemUtil.System.Vivo;
            } else if (MiPushRegistar.checkDevice(AfApp.get())) {
                system = SystemUtil.System.Xiaomi;
            } else if (Build.BRAND.equalsIgnoreCase("huawei")
                    || Build.BRAND.equalsIgnoreCase("honor")) {
                system = SystemUtil.System.Huawei;
            }
            type = system.ordinal();
            cacher.put(KEY_SYSTEM_TYPE, type);
        }
        for (System system: System.values()) {
            if (type == system.ordinal()) {
                return system;
            }
        }
        // Reached only when the cached ordinal has no matching constant.
        return System.Other;
    }

}
