/*
 * Event wrapping a UserInfo object in a public, mutable field set by the constructor.
 */
package cn.renvalor.study.event.user;

import cn.renvalor.study.model.service.user.UserInfo;

public class UserInfoUpdatedEvent {

    public UserInfo userInfo;

    public UserInfoUpdatedEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
