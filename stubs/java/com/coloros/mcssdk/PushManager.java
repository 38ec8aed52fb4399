// Stand-in for OPPO push (com.coloros.mcssdk): OPPO's push runs on OPPO phones, told by their brand.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;

public class PushManager {
    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }
}
