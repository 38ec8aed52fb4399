/*
 * A marker interface for events that ask the home screen to refresh.
 */
package cn.renvalor.study.event;

public interface HomeRefreshEvent extends AnyEventType {
}
