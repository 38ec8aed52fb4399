/*
 * AnyEventType marker event with no data; only its type signals the listener.
 */
package cn.renvalor.study.event.user;

import cn.renvalor.study.event.AnyEventType;

public class UserResistedEvent implements AnyEventType {
    public UserResistedEvent() {
    }
}
