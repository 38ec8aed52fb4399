// Stand-in for Umeng's Meizu push channel (org.android.agoo.mezu): Meizu's push service is not on
// this device, so there is nothing to register with.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
