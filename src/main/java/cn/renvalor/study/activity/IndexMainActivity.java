/*
 * Main screen: a tab bar built from IndexMainFragment.IndexTab, with IndexMainFragment placed in
 * index_frame on first resume. That first resume may also warn about disabled notifications. If
 * login happened under 5 s earlier and this is not a debug build, it also starts location behind a
 * permission check. needPostGps marks that location was started here: the first change event stops
 * it and posts the login position, an error only stops it, and onDestroy stops it as well. A
 * logout event closes this screen and opens login, and activity results are forwarded to
 * UMShareAPI.
 */
package cn.renvalor.study.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.event.LocationErrorEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.index.IndexMainFragment;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.lifecycle.OnDispatchFirstResume;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.activity.ApMainActivity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

@BindLayout(R.layout.activity_index_main)
@StatusBarPaddingType(Toolbar.class)
public class IndexMainActivity extends ApMainActivity {

    @BindView
    private CommonTabLayout mCommonTabLayout;

    /**
     * Set only by doLocation, so the location handlers below act only after this screen has
     * started location.
     */
    private boolean needPostGps = false;

    @OnDispatchFirstResume
    private void doFirst() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.index_frame, new IndexMainFragment());
        ft.commit();

        // 判断通知权限是否打开
        if (!isShowDialog && !NotificationManagerCompat.from(this).areNotificationsEnabled()){
            isShowDialog = true;
            $.dialog(this).showKeyDialog("IndexMainActivity.dialog",
                    "温馨提示","由于本应用程序的通知权限被禁止，你可能错过一些重要消息，你可以进入手机“设置”->“状态栏与通知”（不同手机可能不一样）打开通知权限即可。");
        }

        // Passes only right after a fresh login: a LOGIN_TIME 3 s ago passes, while one 6 s ago
        // does not.
        if (System.currentTimeMillis() - Network.LOGIN_TIME < 5000
        && !App.app().isDebug()){
            // The permission-checked entry for doLocation; the rationale dialog for it is
            // showRationaleForLocation.
            doLocationWithPermissionCheck();
        }
    }

    /**
     * The field is static, so once the notification warning has been shown it stays suppressed for
     * the rest of the process, across new instances of this activity.
     */
    private static boolean isShowDialog = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mCommonTabLayout.setIconWidth(25f);
        mCommonTabLayout.setIconHeight(25f);
        // The tab data comes straight from the IndexTab constants, which therefore fix the tabs
        // and their order.
        mCommonTabLayout.setTabData(new ArrayList<CustomTabEntity>(Arrays.asList(IndexMainFragment.IndexTab.values())));
    }

    @Override
    public void doLocation(){
        needPostGps = true;
        $.location.start(this);
    }

    @Override
    public void showRationaleForLocation(PermissionRequest request) {
        $.dialog(this).builder().title("获取定位权限失败")
                .message("授予定位权限可以在课堂打卡中获取位置信息，否则打卡失败哦~")
                .button("取消", (dialog, which) -> request.cancel())
                .button("授权", (dialog, which) -> request.proceed())
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationChangedEvent event) {
        if (needPostGps) {
            // Location is stopped on the first change, so each start leads to one position post.
            $.location.stop(this);

            $.task().builder()
                    .working(() -> $.service3.postLoginPosInfo())
                    .post();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationErrorEvent event) {
        if (needPostGps) {
            $.location.stop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needPostGps) {
            $.location.stop(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginEvent event) {
        // 退出登陆
        if (event.user == null) {
            finish();
            startFragment(UserLoginFragment.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
    }
}
