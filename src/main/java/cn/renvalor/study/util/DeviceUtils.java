/*
 * Returns the MD5 of the first usable device identifier. It tries the hardware serial first, then
 * the telephony device id, then ANDROID_ID, then the push device token. Each later source is tried
 * only when the earlier ones gave null, "unknown" or an empty value.
 */
package cn.renvalor.study.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.renvalor.study.app.App;

import com.andframe.util.java.AfMD5;
import com.umeng.message.MessageSharedPrefs;

public class DeviceUtils {

    public static String getUniqueId() {
        App context = App.app();
        String deviceId = null;
        // Build.getSerial needs API 26 and the READ_PHONE_STATE permission. Its failures are
        // swallowed and printed only in debug builds, which leaves deviceId null for the fallback.
        if (Build.VERSION.SDK_INT >= 26
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                deviceId = Build.getSerial();
            } catch (Throwable ex) {
                if (App.app().isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
        if (deviceId == null) {
            deviceId = Build.SERIAL;
        }
        // "unknown" is the value Build.SERIAL reports when the serial is unavailable.
        if ("unknown".equals(deviceId)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    deviceId = tm.getDeviceId();
                } catch (Throwable ex) {
                    if (App.app().isDebug()) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = MessageSharedPrefs.getInstance(context).getDeviceToken();
        }
        // Only the hash of the chosen value leaves this method, never the raw identifier.
        return AfMD5.getMD5(deviceId);
    }
}
