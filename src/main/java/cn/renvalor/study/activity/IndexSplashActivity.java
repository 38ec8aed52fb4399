/*
 * Splash screen that shows the app title for about two seconds and then routes. When no user is
 * logged in and UserLoginTask.prepare succeeds, an automatic login runs. On success it opens the
 * main screen no sooner than two seconds after this object was created, and on failure it opens
 * the login screen. When there is no task, the delayed onCreate decides instead.
 */
package cn.renvalor.study.activity;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.model.service.user.LoginUser;

import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.pager.BindLayout;
import com.valnora.activity.ApActivity;
import com.valnora.annotation.statusbar.StatusBarTranslucent;

@BindLayout(R.layout.activity_index_splash)
@StatusBarTranslucent
public class IndexSplashActivity extends ApActivity implements UserLoginTask.OnUserLoginListener{

    private UserLoginTask task;
    /**
     * Creation time of this object, used to keep the splash up for 2000 ms.
     */
    private long time = System.currentTimeMillis();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.splash_title).text($.label.getAppTitle());

        // task stays null both when a user is already logged in and when prepare() fails. The
        // delayed check below then opens the main screen if logged in, else the login screen.
        if (!App.app().isUserLoggedIn()) {
            task = new UserLoginTask(this);
            if (task.prepare()) {
                postTask(task);
            } else {
                task = null;
            }
        }
    }

    @Override
    public void onPrepare() {
        // do nothing
    }

    /**
     * Runs after the 2000 ms InjectDelayed delay. While a login task exists it does nothing and
     * leaves routing to the listener callbacks.
     */
    @InjectDelayed(2000L)
    protected void onCreate() throws Exception {
        if (task == null) {
            if (App.app().isUserLoggedIn()) {
                startActivity(IndexMainActivity.class);
            } else {
                startFragment(UserLoginFragment.class);
            }
            finish();
        }
    }

    @Override
    public void onUserLogin(LoginUser user) {
        long now = System.currentTimeMillis();
        if (now - time  > 2000) {
            finish();
            startActivity(IndexMainActivity.class);
        } else {
            // Waits out the rest of the two seconds: a login that finishes 500 ms after creation
            // dispatches 1500 ms later.
            $.dispatch(2000 - (now - time ),() -> {
                finish();
                startActivity(IndexMainActivity.class);
            });
        }
    }

    @Override
    public void onException(UserLoginTask task) {
        startFragment(UserLoginFragment.class);
        finish();
    }
}
