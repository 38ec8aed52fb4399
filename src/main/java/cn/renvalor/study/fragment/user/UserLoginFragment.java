/*
 * Login screen that also gates entry to the app. On view creation a mandatory update blocks
 * everything else; a user who is already logged in goes straight to IndexMainActivity, and
 * otherwise the last username is restored from a private cache. Register, forget-password and
 * submit each pass through checkUpdate first. Submit posts a UserLoginTask with mListener, which
 * shows progress, saves the username and opens the main screen on success, or reports the error
 * and runs an update check on failure. Debug long presses fill in test credentials, and three
 * quick taps on the egg view open AppBindServiceFragment.
 */
package cn.renvalor.study.fragment.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
import cn.renvalor.study.event.UpdateMustEvent;
import cn.renvalor.study.fragment.app.AppBindServiceFragment;
import cn.renvalor.study.model.service.user.LoginUser;

import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClick;
import com.andframe.annotation.view.BindView;
import com.andframe.caches.AfPrivateCacher;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.valnora.fragment.ApFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
@BindLayout(R.layout.fragment_user_login)
@StatusBarTranslucent
public class UserLoginFragment extends ApFragment {

    /**
     * Private cache named "UserLoginActivity"; its "username" entry is written after a successful
     * login and read back when the screen opens.
     */
    @Inject("UserLoginActivity")
    private AfPrivateCacher caches;

    @BindView(R.id.ful_username)
    private TextView mTvUsername;
    @BindView(R.id.ful_password)
    private TextView mTvPassword;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.ful_egg_1).text($.label.getOrganName());
        $(R.id.ful_egg_2).text($.label.getOrganTech());
        // 检查强制更新
        if (!checkUpdate(false)) {
            return;
        }
        // 已经登录 跳转MainActivity
        if (App.app().isUserLoggedIn()) {
            startMainActivity();
        } else {
            $.update().checkUpdate();
            // 读取本地缓存的用户名
            mTvUsername.setText(caches.getString("username", ""));
        }
    }

    private void startMainActivity() {
        // 关闭自身
        finish();
        startActivity(IndexMainActivity.class);
    }

    /**
     * Returns true only when no mandatory update is pending. force only skips the toast or update
     * check, and all the shown callers pass false.
     */
    private boolean checkUpdate(boolean force) {
        boolean isMustUpdate = $.update.isMustUpdate();
        $(R.id.login_must_update).visible(isMustUpdate);
        if (isMustUpdate && !force) {
            // While a download is already running, only a toast is shown instead of starting
            // another check.
            if ($.update.isDownloading()) {
                makeToastShort("更新正在下载中...\n" + getString(R.string.login_must_update));
            } else {
                $.update().checkUpdate();
            }
        }
        return !isMustUpdate;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UpdateMustEvent event) {
        // Keeps the banner in sync when version info arrives later; actions still go through
        // checkUpdate, which reads isMustUpdate again each time.
        $(R.id.login_must_update).visible(event.version.IsMustUpdate);
    }

    @BindClick(R.id.ful_register)
    public void onRegisterClick() {
        if (checkUpdate(false)) {
            startFragment(UserRegisterFragment.class);
        }
    }

    @BindClick(R.id.ful_forget)
    public void onForgetClick() {
        if (checkUpdate(false)) {
            startFragment(UserForgetFragment.class);
        }
    }

    @BindClick(R.id.ful_submit)
    public void onSubmitClick() {
        if (!checkUpdate(false)) {
            return;
        }
        String username = mTvUsername.getText().toString();
        String password = mTvPassword.getText().toString();
        // 判断手机号和密码是否填写
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // 登录任务
            postTask(new UserLoginTask(username, password, mListener));
        } else {
            makeToastShort("请先填写登录信息");
        }
    }

    /**
     * Has an effect only in debug builds, where it fills test credentials chosen by which view was
     * long-pressed; returning false leaves the long press unconsumed.
     */
    @BindLongClick({R.id.ful_submit, 2131231407, R.id.ful_egg})
    public boolean onLongClick(View view) {
        if (App.app().isDebug()) {
            if (view.getId() == R.id.ful_submit) {
                mTvUsername.setText("13800000001");
                mTvUsername.setText("13800000002");
                mTvPassword.setText("000000");
            } else if (view.getId() == R.id.ful_egg) {
                mTvUsername.setText("13800000001");
                mTvPassword.setText("000000");
            } else {
                mTvUsername.setText("13800000003");
                mTvUsername.setText("13800000004");
                mTvPassword.setText("000000");
            }
        }
        return false;
    }

    private int eggClickCount = 0;
    private long lastClickTime = 0;

    @BindClick(value = R.id.ful_egg, intervalTime = 0)
    public void onEggClick() {
        long time = System.currentTimeMillis();
        // Taps more than 600 ms apart restart the count. For example, taps at 0, 400 and 800 ms
        // reach 3 and open the service screen, while taps at 0 and 700 ms leave the count at 1.
        if (time - lastClickTime > 600) {
            eggClickCount = 0;
        }
        eggClickCount++;
        if (eggClickCount == 3){
            eggClickCount = 0;
            startFragment(AppBindServiceFragment.class);
        }
        lastClickTime = time;
    }

    /**
     * 登录监听
     */
    private UserLoginTask.OnUserLoginListener mListener = new UserLoginTask.OnUserLoginListener() {

        @Override
        public void onPrepare() {
            // Both of the other callbacks hide the dialog opened here.
            showProgressDialog("正在登录...");
        }

        @Override
        public void onUserLogin(LoginUser user) {
            hideProgressDialog();
            makeToastShort("登录成功");
            // 保存用户名
            caches.put("username", mTvUsername.getText().toString());
            // 跳转至主界面
            startMainActivity();
        }

        @Override
        public void onException(UserLoginTask task) {
            hideProgressDialog();
            makeToastShort("登录失败", task.mException);
            // 登录失败 顺便检查更新
            $.update().checkUpdate();
        }
    };
}
