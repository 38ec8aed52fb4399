// Stand-in for Umeng's vivo push channel (org.android.agoo.vivo): vivo's push service is not on
// this device, so there is nothing to register with.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
