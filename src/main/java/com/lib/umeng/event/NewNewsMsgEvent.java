package com.lib.umeng.event;

import com.lib.umeng.model.MessageCount;
import com.umeng.message.entity.UMessage;

/**
 * Event carrying a received push message, the updated MessageCount and the related data id.
 */
public class NewNewsMsgEvent {
    public MessageCount count;
    public UMessage message;
    public String dataId;

    public NewNewsMsgEvent(UMessage message, MessageCount count, String dataId) {
        this.count = count;
        this.message = message;
        this.dataId = dataId;
    }

}
