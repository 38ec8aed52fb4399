/*
 * AnyEventType event carrying the LoginUser in a public, mutable field, assigned by its only
 * constructor.
 */
package cn.renvalor.study.event.user;

import cn.renvalor.study.event.AnyEventType;
import cn.renvalor.study.model.service.user.LoginUser;

public class UserLoginEvent implements AnyEventType {

    public LoginUser user;

    public UserLoginEvent(LoginUser user) {
        this.user = user;
    }
}
