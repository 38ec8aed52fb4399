package cn.renvalor.study.event;

/**
 * 未读消息全部读取完毕
 */
public class NewsMsgClearEvent {
}
