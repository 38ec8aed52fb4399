// Stand-in for Umeng's Xiaomi push channel (org.android.agoo.xiaomi): Xiaomi's push service is not
// on this device, so there is nothing to register with. A Xiaomi phone is told by its brand.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }

    public static boolean checkDevice(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND);
    }
}
