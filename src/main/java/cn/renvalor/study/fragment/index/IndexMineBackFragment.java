/*
 * Shows the signed-in user's profile panel with avatar, name, points, grade, sign-in state,
 * unfinished task count and test count, and opens sub-pages from the rows below it. User data
 * reaches the panel from the user stored in App when the view is created, from the service load in
 * onTaskLoading and onTaskLoaded, and from two event-bus handlers. Every one of these routes ends
 * in bindUser. The day-sign state combines the server flag with a locally cached date of the last
 * sign-in. The page also shows the image disk cache size and clears that cache in a background
 * task.
 */
package cn.renvalor.study.fragment.index;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.app.AppAboutFragment;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.index.mine.MineNotesFragment;
import cn.renvalor.study.fragment.index.mine.MinePostAdviseFragment;
import cn.renvalor.study.fragment.index.mine.MineRechargeFragment;
import cn.renvalor.study.fragment.index.mine.MineTestDynamicFragment;
import cn.renvalor.study.fragment.index.mine.MineTodayTaskFragment;
import cn.renvalor.study.fragment.index.mine.MineTrainFragment;
import cn.renvalor.study.fragment.index.mine.practice.MinePracticeRecordFragment;
import cn.renvalor.study.fragment.index.mine.question.MineQuestionCollectFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineCollectResourceFragment;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.module.ModuleUserGrade;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfHandlerTask;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.application.ApApp;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;
import com.github.mmin18.widget.RealtimeBlurView;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindTitleBarMenu(R.menu.menu_index_mine)
@BindLayout(R.layout.fragment_index_mine_back)
@StatusBarPadding(R.id.mine_lyt)
public class IndexMineBackFragment extends IndexBaseFragment<UserInfo> {

    /**
     * Cache key for the date of the last successful sign-in; onDaySignClick writes it and
     * updateIsDaySign reads it.
     */
    private static final String KEY_LAST_SIGN_TIME = "LastDaySignTime";

    @BindView
    private RoundTextView mTvDaySign;

    @BindViewModule(R.id.mine_header_grade)
    private ModuleUserGrade mTencentGrade;

    /**
     * Image disk cache size in bytes from the last updateCachesSize call; onCachesClick treats
     * zero as nothing to clear.
     */
    private long mCacheSize;

    public IndexMineBackFragment() {
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.mine_bar_share_lyt).mixPrev().visible($.shareApp);

        // Binds the stored user at once so the panel is filled before the service load returns; a
        // null user hides the panel.
        bindUser(App.app().getUserInfo());
        // The user panel's background is cleared and its size measured, so the blur view can be
        // sized to cover the same area.
        Point point = $(R.id.mine_user_panel).backgroundColor(Color.TRANSPARENT).measure();

        RealtimeBlurView blurView = (RealtimeBlurView) $(RealtimeBlurView.class).size(point.x, point.y).visible().view();
        if (blurView != null) {
            // ARGB colour: alpha 0x33 (about 20%) gives a light dark-grey tint over the blurred
            // content.
            blurView.setOverlayColor(0x33222222);
        }
        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        binder.fragment(R.id.mine_notes_lyt, MineNotesFragment.class);
        binder.fragment(R.id.mine_bar_task_lyt, MineTodayTaskFragment.class);
        binder.fragment(R.id.mine_bar_advise_lyt, MinePostAdviseFragment.class);
        binder.fragment(R.id.mine_bar_about_lyt, AppAboutFragment.class);
        binder.fragment(R.id.mine_train_lyt, MineTrainFragment.class);
        binder.fragment(R.id.mine_practice_lyt, MinePracticeRecordFragment.class);
        binder.fragment(R.id.mine_collect_resource_lyt, MineCollectResourceFragment.class);
        binder.fragment(R.id.mine_collect_question_lyt, MineQuestionCollectFragment.class);
        ((ApCommonBarBinder.TextBinder) binder.text(R.id.mine_bar_update_value).value(App.app().getVersion())
                .click(R.id.mine_bar_update_lyt)).start(() -> $.update().checkUpdate(true));
        binder.fragment(R.id.mine_bar_dynamic_test_lyt, MineTestDynamicFragment.class);

        // 缓存
        updateCachesSize();

        // Only in debug builds does a long press on the user panel open the recharge page;
        // returning true consumes the long press.
        if (App.app().isDebug()) {
            $(R.id.mine_user_panel).longClicked(v -> {
                startFragment(MineRechargeFragment.class);
                return true;
            });
        }

        // The logout row is visible only in debug builds, and logout runs only from the dialog's
        // second button after confirmation.
        $(R.id.mine_bar_logout_lyt).visible(App.app().isDebug()).clicked(v ->
                $.dialog(this).builder()
                        .title("温馨提示").message("确认要注销登录，回到登录页面吗？")
                        .button("取消", null)
                        .button("注销", (dialog, which) -> App.app().logout()).show()
        );
    }

    @Override
    protected void onSwitchOver(int index) {
        // Switching to this page with an index above zero reloads the user through onRefresh.
        if (index > 0) {
            onRefresh();
        }
    }

    /**
     * All panel writes go through here; a null user hides the panel and resets the avatar to the
     * default image.
     */
    private void bindUser(UserInfo user) {
        $(R.id.mine_user_panel).visible(user != null);
        if (user != null) {
            // 检查是否是当天签到的数据
            updateIsDaySign(user);
            $(R.id.mine_avatar).avatar(user.HeadUrl);
            $(R.id.mine_header_name).text(user.Name);
            $(R.id.mine_header_coin).html("学币  <font color='#%s'>%s</font>", com.valnora.R.color.colorOrange, user.getCoin());
            $(R.id.mine_header_coin).html("积分  <font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, user.Score);
            $(R.id.mine_header_level).text(user.GradeName);
            $(R.id.mine_bar_task_value).text("%d项未完成", user.NoFinishedTaskCount);
            $(R.id.mine_header_daysign).text(user.IsDaySign ? "已签到" : "签到").alpha(user.IsDaySign ? 0.7f : 1f);
            // The test count row's parent is hidden unless the count is above zero.
            $(R.id.mine_bar_dynamic_test).text("%d", user.TestCount).toParent().visible(user.TestCount > 0);
            mTvDaySign.getDelegate().setBackgroundColor(getResources().getColor(user.IsDaySign ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorOrange));
            mTencentGrade.setGrade(user.GradeIconCount);
        } else {
            $(R.id.mine_avatar).image(R.mipmap.image_avatar);
        }
    }

    /**
     * A true server flag is kept as is; otherwise the cached sign date and today are formatted as
     * dates and compared. For example, a sign-in cached this morning with a server reply still
     * saying false gives equal strings, so the flag is set. With nothing cached, the epoch default
     * never matches today. The passed user object is changed in place.
     */
    private void updateIsDaySign(UserInfo user) {
        if (!user.IsDaySign) {
            Date signTime = $.cache().getDate(KEY_LAST_SIGN_TIME, new Date(0));
            String time1 = AfDateFormat.DATE.format(signTime);
            String time2 = AfDateFormat.DATE.format(new Date());
            if (TextUtils.equals(time1, time2)) {
                user.IsDaySign = true;
            }
        }
    }

    @Override
    public UserInfo onTaskLoading() throws Exception {
        // The result is passed to onTaskLoaded, which binds it and stores it in App.
        return $.service3.userInfo();
    }

    @Override
    public void onTaskLoaded(UserInfo user) {
        super.onTaskLoaded(user);
        bindUser(user);
        // Storing the loaded user lets onDaySignClick read fresh data from App.
        App.app().setUserInfo(user);
    }

    @Override
    public void showProgress(String content) {
        // Progress, empty and error states all fall back to the content view so the panel stays
        // visible; errors also show a toast.
        super.showContent();
    }

    @Override
    public void showEmpty(String empty) {
        super.showContent();
    }

    @Override
    public void showError(String error) {
        makeToastShort(error);
        super.showContent();
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View view) {
        return null;
    }

    @Override
    public StatusLayoutManager initStatusLayoutManager(View view) {
        return null;
    }

    @BindClick(R.id.mine_bar_share_lyt)
    public void onShareAppClick(){
        AppShareCenter.doShareApp(this);
    }

    @BindClick(R.id.mine_header_daysign)
    public void onDaySignClick() {
        // Reads the user stored in App, and an already signed-in user returns without sending a
        // request.
        UserInfo user = App.app().getUserInfo();
        if (user.IsDaySign) {
            return;
        }
        $.task().builder(this).load(() -> $.requireBody($.service3.postDaySign().execute()).verify(

        )).loadSuccess(result -> {
            // A server message is shown in a dialog with a single-space title, which is restyled
            // once laid out; with no message only a toast is shown.
            if (result.msg != null) {
                Dialog dialog = $.dialog(getContext()).showDialog(" ", result.msg, "我知道了", null);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Posting to the decor view delays the lookup until the dialog's views exist.
                    window.getDecorView().post(() -> {
                        $.query(dialog.getWindow().getDecorView()).query(TextView.class).foreach(TextView.class, view -> {
                            // Views are told apart by their text: the message gets a success face
                            // above it, the button gets orange state backgrounds, and the blank
                            // title is hidden.
                            if (view.getText().equals(result.msg)) {
                                $.query(view).marginTop(10).drawablePadding(10).drawableTop(R.mipmap.dialog_success_face);
                            } else if ("我知道了" == view.getText()) {
                                StateListDrawable drawable = new StateListDrawable();
                                // The pressed state is added first because StateListDrawable uses
                                // the first matching entry, and the empty state array matches any
                                // state.
                                drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(com.valnora.R.color.colorOrangeDark));
                                drawable.addState(new int[]{}, getResources().getDrawable(com.valnora.R.color.colorOrange));
                                $.query(view).background(drawable).textColorId(com.andframe.R.color.white);
                            } else if (" " == view.getText()) {
                                view.setVisibility(View.GONE);
                            }
                        });
                    });
                }
            } else {
                makeToastShort("签到成功");
            }
            // Caching today's date keeps the user shown as signed in even if a reload later that
            // day still returns false.
            user.IsDaySign = true;
            $.cache().put(KEY_LAST_SIGN_TIME, new Date());
            // Calls the handler on this fragment directly, so the panel rebinds at once rather
            // than through the event bus.
            on(new UserInfoUpdatedEvent(user));
            App.app().requestUpdateUserInfo();
        }).exception((e) -> {
            // The failure toast shows the text derived from the exception, with "签到失败" as the
            // fallback.
            makeToastShort(AfExceptionHandler.tip(e, "签到失败"));
        }).post();
    }

    @BindClick(R.id.mine_avatar)
    public void onAvatarClick() {
        startFragment(MineInformationFragment.class);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item opens the information page.
        startFragment(MineInformationFragment.class);
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserLoginEvent event) {
        // A login event that carries no user leaves the panel unchanged.
        if (event.user != null) {
            bindUser(event.user.UserInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserInfoUpdatedEvent event) {
        bindUser(event.userInfo);
    }

    @BindClick(R.id.mine_bar_caches)
    private void onCachesClick() {
        // No clearing task is posted when the last measured size is zero.
        if (mCacheSize > 0) {
            postTask(new ClearCachesTask());
        }
    }

    private void updateCachesSize() {
        // The byte count is formatted by Android's Formatter into a short size string for the
        // cache row.
        mCacheSize = ApApp.getApp().getImageDiskCache().size();
        String size = Formatter.formatFileSize(getContext(), mCacheSize);
        $(R.id.mine_bar_caches).text(size);
    }

    /**
     * Left empty, so the no-argument progress call shows nothing on this page.
     */
    @Override
    public void showProgress() {

    }

    /**
     * onPrepare shows a progress dialog, onWorking clears the image disk cache, and onHandle hides
     * the dialog, shows a toast and measures the cache again.
     */
    public class ClearCachesTask extends AfHandlerTask {

        @Override
        protected boolean onPrepare() {
            showProgressDialog("正在清除缓存...");
            // Returns the base class's result, which decides whether the task goes ahead.
            return super.onPrepare();
        }

        @Override
        protected void onWorking() throws Exception {
            ApApp.getApp().getImageDiskCache().clear();
        }

        @Override
        protected void onHandle() {
            hideProgressDialog();
            makeToastShort("清除缓存成功");
            // Measuring again updates both the size label and mCacheSize, so another tap does
            // nothing once the cache reads zero.
            updateCachesSize();
        }
    }
}
