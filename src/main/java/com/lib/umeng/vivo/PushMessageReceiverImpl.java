package com.lib.umeng.vivo;

import android.content.Context;

import com.andframe.application.AfApp;
import com.lib.umeng.UmengApp;
import com.orhanobut.logger.Logger;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context,
            UPSNotificationMessage msg) {
        // Only a UmengApp receives the click; other app types just get the log line.
        AfApp app = AfApp.get();
        if(app instanceof UmengApp) {
            ((UmengApp) app).onVivoMessageClicked(msg);
        }
        String customContent = msg.getSkipContent();
        Logger.d("通知点击 msgId "+ msg.getMsgId() + " ;customContent=" + customContent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.d("onReceiveRegId regId = " + regId);
        // The vivo registration id is stored as the device token.
        UmengApp.getUApp().setDeviceToken(regId);
    }
}
