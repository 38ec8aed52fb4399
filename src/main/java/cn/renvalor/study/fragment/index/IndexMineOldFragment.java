/*
 * Shows the signed-in user's profile panel on the "mine" tab and keeps it current. The panel is
 * first drawn from the app's cached user, then reloaded from the service when the tab is switched
 * to, and also redrawn on event-bus login and user-update events; every path draws through
 * bindUser. Daily sign-in posts to the service, marks the cached user as signed and stores today's
 * date locally, so updateIsDaySign keeps showing the user as signed for the rest of that day. A
 * cache row shows the image disk cache size and clears it with a background task.
 */
package cn.renvalor.study.fragment.index;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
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
import cn.renvalor.study.widget.PullDownLayout;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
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
@BindLayout(R.layout.fragment_index_mine_old)
@StatusBarPadding(R.id.mine_lyt)
public class IndexMineOldFragment extends IndexBaseFragment<UserInfo> {

    /**
     * Cache key for the date of the last successful sign-in; onDaySignClick writes it and
     * updateIsDaySign reads it.
     */
    private static final String KEY_LAST_SIGN_TIME = "LastDaySignTime";

    /**
     * Image disk cache size in bytes as of the last updateCachesSize call; onCachesClick starts
     * clearing only when this is above zero.
     */
    private long mCacheSize;

    @BindViewModule(R.id.mine_header_grade)
    private ModuleUserGrade mTencentGrade;

    @BindView
    private RoundTextView mTvDaySign;

    @BindView
    private PullDownLayout mPullDownLayout;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The share entry is shown only when $.shareApp is true.
        $(R.id.mine_bar_share_lyt).mixPrev().visible($.shareApp);

        // Draws the panel from the cached user before any network load finishes; a null user hides
        // the panel and shows the default avatar.
        bindUser(App.app().getUserInfo());
        mPullDownLayout.setPullDownable((ScrollView) $(R.id.mine_scrollview).view());
        mPullDownLayout.setOnPullDownListener(new PullDownLayout.OnPullDownListener() {
            //* 正在下拉滑动
            @Override
            public boolean onPulling(float fraction, int offset, int maxHeight) {
                // Scrolling the header by the negative pull offset moves it down with the pulled
                // content, so a 120 px pull gives scrollY(-120).
                $(R.id.index_mine_header_lyt).scrollY(-offset);
                return false;
            }

            @Override
            public boolean onRelease(float fraction, int offset, int maxHeight) {
                return false;
            }
        });

        // The panel's background is cleared, and its measured size sizes the blur view so the blur
        // covers exactly the panel area.
        Point point = $(R.id.mine_user_panel).backgroundColor(0).measure();
        RealtimeBlurView mUserBlur = $(RealtimeBlurView.class).size(point.x, point.y).visible().view();
        // view() can yield null, so the overlay color is set only when a blur view was found.
        if (mUserBlur != null) {
            mUserBlur.setOverlayColor(0x33222222);
        }

        // Each binder call makes a layout row open the given fragment when clicked; the update row
        // also shows the current version and runs an update check on click.
        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        binder.fragment(R.id.mine_notes_lyt, MineNotesFragment.class);
        binder.fragment(R.id.mine_bar_task_lyt, MineTodayTaskFragment.class);
        binder.fragment(R.id.mine_bar_advise_lyt, MinePostAdviseFragment.class);
        binder.fragment(R.id.mine_bar_about_lyt, AppAboutFragment.class);
        binder.fragment(R.id.mine_train_lyt, MineTrainFragment.class);
        binder.fragment(R.id.mine_practice_lyt, MinePracticeRecordFragment.class);
        binder.fragment(R.id.mine_collect_resource_lyt, MineCollectResourceFragment.class);
        binder.fragment(R.id.mine_collect_question_lyt, MineQuestionCollectFragment.class);
        binder.text(R.id.mine_bar_update_value).value(App.app().getVersion())
                .click(R.id.mine_bar_update_lyt).start(() -> $.update().checkUpdate(true));
        binder.fragment(R.id.mine_bar_dynamic_test_lyt, MineTestDynamicFragment.class);
        // Fills in the cache size once when the view is created; ClearCachesTask refreshes it
        // after clearing.
        updateCachesSize();
        // Only in debug builds, a long press on the user panel opens the recharge page; returning
        // true consumes the long press.
        if(App.app().isDebug()){
            $(R.id.mine_user_panel).longClicked((v)->{
                startFragment(MineRechargeFragment.class);
                return true;
            });
        }
    }

    @Override
    protected void onSwitchOver(int index) {
        // For any index above zero, switching to this tab reloads user info through onRefresh,
        // which ends in onTaskLoaded.
        if(index > 0){
            onRefresh();
        }
    }

    /**
     * Single place the panel is drawn: a null info hides the panel and resets the avatar,
     * otherwise every header field, the task count, the sign-in button color and the grade icons
     * are filled in.
     */
    private void bindUser(UserInfo info){
        $(R.id.mine_user_panel).visible(info != null);
        if(info != null){
            updateIsDaySign(info);
            $(R.id.mine_avatar).avatar(info.HeadUrl);
            $(R.id.mine_header_name).text(info.Name);
            $(R.id.mine_header_coin).html("学币  <font color='#%s'>%s</font>", com.valnora.R.color.colorOrange, info.getCoin());
            $(R.id.mine_header_coin).html("积分  <font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, info.Score);
            $(R.id.mine_header_level).text(info.GradeName);
            $(R.id.mine_bar_task_value).text("%d项未完成", info.NoFinishedTaskCount);
            $(R.id.mine_header_daysign).text(info.IsDaySign ? "已签到" : "签到");
            // The test-count label's parent row is hidden when TestCount is zero.
            $(R.id.mine_bar_dynamic_test).text("%d", info.TestCount).toParent().visible(info.TestCount > 0);

            mTvDaySign.getDelegate().setBackgroundColor(getResources().getColor(info.IsDaySign ? com.valnora.R.color.gray : com.valnora.R.color.colorOrange));
            mTencentGrade.setGrade(info.GradeIconCount);
        } else {
            $(R.id.mine_avatar).image(R.mipmap.image_avatar);
        }
    }

    /**
     * The server may still report the user as unsigned right after a sign-in, so a locally stored
     * sign date equal to today overrides it. Dates are compared as formatted day strings, so any
     * time today matches; a missing key falls back to new Date(0), whose day never equals the
     * current day.
     */
    private void updateIsDaySign(UserInfo info) {
        if(!info.IsDaySign){
            Date date = $.cache().getDate(KEY_LAST_SIGN_TIME, new Date(0));
            if(TextUtils.equals(AfDateFormat.DATE.format(date), AfDateFormat.DATE.format(new Date()))){
                info.IsDaySign = true;
            }
        }
    }

    @Override
    public UserInfo onTaskLoading() throws Exception {
        return $.service3.userInfo();
    }

    @Override
    public void onTaskLoaded(UserInfo data) {
        super.onTaskLoaded(data);
        bindUser(data);
        // Storing the user here is what onDaySignClick later reads as the current user.
        App.app().setUserInfo(data);
    }

    /**
     * These three overrides keep the content visible instead of switching to progress, empty or
     * error pages; an error only raises a toast.
     */
    @Override
    public void showProgress(String message) {
        super.showContent();
    }

    @Override
    public void showEmpty(String message) {
        super.showContent();
    }

    @Override
    public void showError(String message) {
        makeToastShort(message);
        super.showContent();
    }

    @SuppressWarnings("unused")
    @BindClick(R.id.mine_bar_share_lyt)
    public void onShareAppClick(){
        AppShareCenter.doShareApp(this);
    }

    @SuppressWarnings("unused")
    @BindClick(R.id.mine_header_daysign)
    public void onDaySignClick(){
        UserInfo userInfo = App.app().getUserInfo();
        // A tap does nothing when the user is already signed for today.
        if(!userInfo.IsDaySign){
            $.task().builder(this)
                    .load(()-> $.requireBody($.service3.postDaySign().execute()).verify())
                    .loadSuccess((obj) -> {
                        // When the server returns a message it is shown in a dialog, otherwise a
                        // plain toast confirms success.
                        if(obj.msg != null){
                            Dialog dialog = $.dialog(this.getContext()).showDialog(" ", obj.msg, "我知道了",null);
                            Window window = dialog.getWindow();
                            if(window != null){
                                View decorView = window.getDecorView();
                                if(decorView != null){
                                    // Posting to the decor view defers the styling until the
                                    // dialog's views exist, so the TextView query can find them.
                                    decorView.post(()->{
                                        $.query(dialog.getWindow().getDecorView()).query(TextView.class)
                                                .foreach(TextView.class, (view) -> {
                                                    // Views are told apart by their text: the message
                                                    // gets the success icon, the button gets an orange
                                                    // pressed/normal background with white text, and the
                                                    // blank title is hidden.
                                                    if (view.getText().equals(obj.msg)) {
                                                        $.query(view).marginTop(10).drawablePadding(10).drawableTop(R.mipmap.dialog_success_face);
                                                    } else if ("我知道了" == view.getText()) {
                                                        StateListDrawable bg = new StateListDrawable();
                                                        bg.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(com.valnora.R.color.colorOrangeDark));//第一个参数是表示在按下的状态，第二个表示对应状态下的图片
                                                        bg.addState(new int[]{}, getResources().getDrawable(com.valnora.R.color.colorOrange));//默认状态下显示

                                                        $.query(view).background(bg).textColorId(com.andframe.R.color.white);
                                                    } else if (" " == view.getText()) {
                                                        view.setVisibility(View.GONE);
                                                    }
                                                });
                                    });
                                }
                            }
                        } else {
                            makeToastShort("签到成功");
                        }
                        // Marking the user signed and saving today's date lets updateIsDaySign
                        // keep the signed state even if a later reload still reports unsigned.
                        userInfo.IsDaySign = true;
                        $.cache().put(KEY_LAST_SIGN_TIME, new Date());

                        // Calling the event handler directly redraws the panel at once, before the
                        // app-wide user update finishes.
                        on(new UserInfoUpdatedEvent(userInfo));
                        App.app().requestUpdateUserInfo();
                    })
                    .exception((e) -> makeToastShort(AfExceptionHandler.tip(e, "签到失败")))
                    .post()
            ;
        }
    }

    @SuppressWarnings("unused")
    @BindClick(R.id.mine_avatar)
    public void onAvatarClick(){
        startFragment(MineInformationFragment.class);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item opens the information page; returning false leaves the click unconsumed.
        startFragment(MineInformationFragment.class);
        return false;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserLoginEvent event){
        // Login events without a user are ignored, so the panel keeps its current content.
        if(event.user != null){
            bindUser(event.user.UserInfo);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserInfoUpdatedEvent event){
        bindUser(event.userInfo);
    }

    //region --cache--

    @BindClick(R.id.mine_bar_caches_lyt)
    private void onCachesClick() {
        // With an empty cache, a tap does nothing.
        if (mCacheSize > 0) {
            postTask(new ClearCachesTask());
        }
    }

    private void updateCachesSize() {
        mCacheSize = ApApp.getApp().getImageDiskCache().size();
        String size = Formatter.formatFileSize(getContext(), mCacheSize);
        $(R.id.mine_bar_caches).text(size);
    }

    /**
     * Clears the image disk cache: onPrepare shows a progress dialog, onWorking clears the cache,
     * and onHandle hides the dialog, confirms with a toast and re-reads the size so the row shows
     * the new value.
     */
    public class ClearCachesTask extends AfHandlerTask {

        @Override
        protected boolean onPrepare() {
            showProgressDialog("正在清除缓存...");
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
            updateCachesSize();
        }

    }

    //endregion
}
