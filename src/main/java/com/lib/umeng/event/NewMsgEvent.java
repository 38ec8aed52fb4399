package com.lib.umeng.event;

import com.lib.umeng.model.MessageCount;
import com.umeng.message.entity.UMessage;

/**
 * Event carrying a received push message together with the updated MessageCount.
 */
public class NewMsgEvent {
    public UMessage message;
    public MessageCount count;

    public NewMsgEvent(UMessage message, MessageCount count) {
        this.message = message;
        this.count = count;
    }

}
