// Stand-in for Umeng's Meizu push receiver (org.android.agoo.mezu): Meizu's push service broadcasts
// to it; a registration feedback (an action naming REGISTER) needs nothing here, any other broadcast
// is a clicked notification and is handed on as onNotificationClicked.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!String.valueOf(intent.getAction()).contains("REGISTER")) {
            onNotificationClicked(context, new MzPushMessage());
        }
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }
}
