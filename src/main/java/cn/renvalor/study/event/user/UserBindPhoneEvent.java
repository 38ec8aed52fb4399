/*
 * AnyEventType event carrying a phone number string in a public, mutable field.
 */
package cn.renvalor.study.event.user;

import cn.renvalor.study.event.AnyEventType;

public class UserBindPhoneEvent implements AnyEventType {

    public String phone;

    public UserBindPhoneEvent(String phone) {
        this.phone = phone;
    }
}
