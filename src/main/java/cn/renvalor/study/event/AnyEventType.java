/*
 * A marker type that the app's event classes implement so they can be treated as one family.
 */
package cn.renvalor.study.event;

public interface AnyEventType {
}
