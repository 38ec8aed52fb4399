// Stand-in for vivo push (com.vivo.push): vivo's push runs on vivo phones, told by their brand.
package com.vivo.push;

import android.content.Context;
import android.os.Build;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
