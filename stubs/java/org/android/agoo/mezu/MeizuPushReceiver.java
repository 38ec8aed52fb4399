// Stand-in for Umeng's Meizu push receiver (org.android.agoo.mezu): Meizu's push service broadcasts
// to it when a Meizu notification is clicked, and it hands that on as onNotificationClicked.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationClicked(context, new MzPushMessage());
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }
}
