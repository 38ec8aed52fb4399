// Stand-in for vivo push (com.vivo.push): a clicked notification, read from the broadcast that
// carries it.
package com.vivo.push.model;

import android.content.Intent;

public class UPSNotificationMessage {
    private final long msgId;
    private final String skipContent;

    public UPSNotificationMessage(Intent intent) {
        msgId = intent.getLongExtra("msgId", 0);
        skipContent = intent.getStringExtra("skipContent");
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
