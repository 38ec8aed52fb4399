// Stand-in for Umeng's Huawei push channel (org.android.agoo.huawei): Huawei's push service is not
// on this device, so there is nothing to register with.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
