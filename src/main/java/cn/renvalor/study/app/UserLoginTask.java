/*
 * Logs a user in and shares the result across the app. The first constructor reads credentials and
 * a cached LoginUser from the cache. When a cached user exists, the task first tries to reuse it
 * by fetching user info. The second constructor takes credentials directly and always does a full
 * login. A full login stores the credentials, a per-user last-sync time and the user, then loads
 * user info. Both paths log the user into App, set Network.USER_ID and start push registration.
 * The listener and a UserLoginEvent are then notified.
 */
package cn.renvalor.study.app;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.SystemUtil;

import com.andframe.api.Cacher;
import com.andframe.exception.AfToastException;
import com.andframe.task.AfHandlerTask;

public class UserLoginTask extends AfHandlerTask {

    public static final String KEY_LOGIN_USER = "login_user";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_LAST_TIME = "last_time";

    private static Cacher caches = $.cache("UserLoginTask");

    public static LoginUser cacheForLoginUser() {
        return caches.get(KEY_LOGIN_USER, LoginUser.class);
    }

    protected OnUserLoginListener listener;
    private String username;
    private String password;
    private String lastTime;
    private LoginUser user;

    public UserLoginTask(OnUserLoginListener listener) {
        this.listener = listener;
        username = caches.getString(KEY_USERNAME, "");
        password = caches.getString(KEY_PASSWORD, "");
        // The sync time is stored per user under the key plus the username. For username "alice"
        // the key is "last_timealice".
        lastTime = caches.getString(KEY_LAST_TIME + username, null);
        this.user = caches.get(KEY_LOGIN_USER, LoginUser.class);
    }

    public UserLoginTask(String username, String password, OnUserLoginListener listener) {
        this.username = username;
        this.password = password;
        this.listener = listener;
        lastTime = caches.getString(KEY_LAST_TIME + username, null);
    }


    @Override
    protected boolean onPrepare() {
        // Empty or null credentials stop the task before listener.onPrepare. After clearCache the
        // cache-based constructor gets "" for both, so it never reaches the cached-user path.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return false;
        }
        if (listener != null) {
            listener.onPrepare();
        }
        return super.onPrepare();
    }

    @Override
    protected void onHandle() {
        // With no listener, nothing happens here: no event is posted and Network.USER_ID is not
        // cleared on failure.
        if (listener != null) {
            if (success()) {
                listener.onUserLogin(user);
                $.event().post(new UserLoginEvent(user));
            } else {
                // Clears the id that onWorking may already have set, so a failed login leaves no
                // user id on requests.
                Network.USER_ID = null;
                listener.onException(this);
            }
        }
    }

    @Override
    protected void onWorking() throws Exception {
        if (user != null) {
            // Try to reuse the cached login; fall back to a full login on failure
            try {
                // The cached id is set before the request and stays set if the request fails,
                // until the full login below overwrites it. Network.LOGIN_TIME is not updated on
                // this path.
                Network.USER_ID = user.UserId;
                UserInfo userInfo = $.service3.userInfo();
                App.app().login(user);
                App.app().setUserInfo(userInfo);
                new UmengPushRegisterTask.UmengPushTaskBuilder(user.UserId).post();
                return;
            } catch (Throwable e) {
                //do nothing
            }
        }
        // Builds the client version label, for example name "Study" and version "1.2" give "Study
        // V1.2".
        String version = App.app().getAppName()+" V"+App.app().getVersion();
        // A null user means the server rejected the credentials.
        user = $.service3.login(username, password, $.model, lastTime, version, SystemUtil.getSystem().ordinal());
        if (user == null) {
            throw new AfToastException("用户名或密码错误");
        }
        Network.USER_ID = user.UserId;
        Network.LOGIN_TIME = System.currentTimeMillis();
        // The plain password is put on the user object, so the cached LoginUser carries it too.
        user.Password = password;
        caches.put(KEY_USERNAME, username);
        caches.put(KEY_PASSWORD, password);
        // Stores the server's new sync time and also keeps it in lastTime, so the next login for
        // this username sends it back.
        caches.put(KEY_LAST_TIME + username, lastTime = user.DataChange.LastGetTime);
        caches.put(KEY_LOGIN_USER, user);
        // Caches are written and App is logged in before user info is fetched. If userInfo throws,
        // the task fails but those effects remain.
        App.app().login(user);
        UserInfo userInfo = $.service3.userInfo();
        if (user == null) {
            throw new AfToastException("用户名或密码错误");
        } else {
            user.UserInfo = userInfo;
            App.app().setUserInfo(userInfo);
        }
        new UmengPushRegisterTask.UmengPushTaskBuilder(user.UserId).post();
    }

    /**
     * Only the credentials are blanked; the cached LoginUser and the per-user sync times are kept.
     */
    public static void clearCache() {
        caches.put(KEY_USERNAME, "");
        caches.put(KEY_PASSWORD, "");
    }

    /**
     * onPrepare is called before the work starts. Afterwards exactly one of onUserLogin or
     * onException is called.
     */
    public interface OnUserLoginListener {
        void onPrepare();

        void onUserLogin(LoginUser user);

        void onException(UserLoginTask task);
    }
}
