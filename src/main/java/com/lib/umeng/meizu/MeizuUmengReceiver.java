package com.lib.umeng.meizu;

import android.content.Context;

import com.lib.umeng.UmengApp;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * Clicking a Meizu notification only brings the app to the foreground; every other callback is
 * inherited.
 */
public class MeizuUmengReceiver extends MeizuPushReceiver {
    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        UmengApp.getUApp().startForeground();
    }
}
