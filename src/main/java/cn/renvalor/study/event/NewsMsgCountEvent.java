/*
 * An event carrying the current count of unread messages.
 */
package cn.renvalor.study.event;

/**
 * 未读消息数量
 */
public class NewsMsgCountEvent {
    public int NewsMsgCount;

    public NewsMsgCountEvent(int count) {
        NewsMsgCount = count;
    }
}
