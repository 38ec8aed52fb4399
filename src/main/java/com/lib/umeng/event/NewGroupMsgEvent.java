package com.lib.umeng.event;

import com.lib.umeng.model.MessageCount;
import com.umeng.message.entity.UMessage;

/**
 * Event carrying a received push message, the updated MessageCount and the id of the group it
 * belongs to.
 */
public class NewGroupMsgEvent {
    public MessageCount count;
    public UMessage message;
    public String groupId;

    public NewGroupMsgEvent(UMessage message, MessageCount count, String groupId) {
        this.count = count;
        this.message = message;
        this.groupId = groupId;
    }
}
