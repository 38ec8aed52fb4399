/*
 * AnyEventType event carrying a list of ShareUser objects; the constructor stores the given list
 * reference as is, without copying it.
 */
package cn.renvalor.study.event.user;

import cn.renvalor.study.event.AnyEventType;
import cn.renvalor.study.model.service.user.ShareUser;

import java.util.List;

public class UserSelectedEvent implements AnyEventType {

    public List<ShareUser> users;

    public UserSelectedEvent(List<ShareUser> users) {
        this.users = users;
    }
}
