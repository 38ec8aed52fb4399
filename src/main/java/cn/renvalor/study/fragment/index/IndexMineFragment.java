/*
 * Shows the user's personal tab: a header with avatar, name, grade, coins and a daily sign-in
 * button, plus shortcut rows that open sub-pages, a cache-size row and debug-only actions. User
 * data enters in three ways. The view is first bound from the user held by App. A refresh then
 * loads a fresh UserInfo and stores it back into App. Login and user-updated events rebind the
 * header. Sign-in state combines the server flag with a per-user cached date, and the scroll and
 * pull-down listeners use header and toolbar heights measured once when the view is created.
 */
package cn.renvalor.study.fragment.index;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import cn.renvalor.study.util.BlurBitmap;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@StatusBarPadding(R.id.index_mine_header_lyt)
@StatusBarPaddingType(Toolbar.class)
@BindTitleBarMenu(R.menu.menu_index_mine)
@BindLayout(R.layout.fragment_index_mine)
public class IndexMineFragment extends IndexBaseFragment<UserInfo> {

    /**
     * Cache key for the local time of the last successful sign-in. The constructor appends the
     * current user's id so each user gets a separate key; if no user exists at construction the
     * key stays bare.
     */
    private String KEY_LAST_SIGN_TIME = "LastDaySignTime";

    /**
     * Any error while reading the user is printed and passed to the exception handler, so
     * construction itself does not throw.
     */
    public IndexMineFragment() {
        try {
            UserInfo user = App.app().getUserInfo();
            if (user != null) {
                KEY_LAST_SIGN_TIME += user.UserId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AfExceptionHandler.handle(e, "IndexMineFragment.IndexMineFragment");
        }
    }

    @BindView
    private ImageView mAvatar;

    @BindView
    private Toolbar mToolbar;

    @BindView
    private RoundTextView mTvDaySign;

    @BindView
    private NestedScrollView mScrollView;

    @BindView
    private RefreshLayout mRefreshLayout;

    @BindViewModule
    private ModuleUserGrade mTencentGrade;

    /**
     * Both heights are measured once in onViewCreated; their difference is the scroll distance
     * over which the toolbar fades in.
     */
    private int mHeightHeader;
    private int mHeightToolbar;
    /**
     * Image disk cache size in bytes from the last measurement; zero makes the cache row do
     * nothing when clicked.
     */
    private long mCacheSize;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.mine_bar_share_lyt).mixPrev().visible($.shareApp);
        //更新缓存空间大小
        updateCachesSize();
        //头部信息
        bindUser(App.app().getUserInfo());

        mToolbar.setTitle(App.app().getAppName());
        mToolbar.inflateMenu(R.menu.menu_index_mine);
        $(mToolbar).query(ImageView.class).width(55f);
        // The toolbar starts fully transparent and only appears once the page scrolls; its
        // measured height is kept for the fade calculation.
        mHeightToolbar = $(mToolbar).alpha(0f).measure().y;
        mHeightHeader = $(R.id.index_mine_header_lyt).measure().y;
        // The background is sized to the header so it covers exactly the header area before any
        // scroll or pull.
        $(R.id.mine_background).height(mHeightHeader);

        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        //常用功能
        binder.fragment(R.id.mine_notes_lyt, MineNotesFragment.class);
        binder.fragment(R.id.mine_bar_task_lyt, MineTodayTaskFragment.class);
        binder.fragment(R.id.mine_bar_advise_lyt, MinePostAdviseFragment.class);
        binder.fragment(R.id.mine_bar_about_lyt, AppAboutFragment.class);
        binder.fragment(R.id.mine_train_lyt, MineTrainFragment.class);
        binder.fragment(R.id.mine_practice_lyt, MinePracticeRecordFragment.class);
        binder.fragment(R.id.mine_collect_resource_lyt, MineCollectResourceFragment.class);
        binder.fragment(R.id.mine_collect_question_lyt, MineQuestionCollectFragment.class);
        ((ApCommonBarBinder.TextBinder) binder.text(R.id.mine_bar_update_value).value(App.app().getVersion()).click(R.id.mine_bar_update_lyt)).start(() -> $.update().checkUpdate(true));
        binder.fragment(R.id.mine_bar_dynamic_test_lyt, MineTestDynamicFragment.class);


        //滚动动画特效~
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Fade progress is scrollY divided by (header height minus toolbar height), clamped to
            // 0..1. For example, with a header of 600 and a toolbar of 150, a scroll of 225 gives
            // 0.5, and any scroll of 450 or more gives 1.
            float alpha = Math.max(0, Math.min(1, scrollY * 1.0f / (mHeightHeader - mHeightToolbar)));
            // A negative top margin moves the background up by the same amount the content
            // scrolls.
            $(R.id.mine_background).marginTop(-scrollY);
            // Below 0.1 alpha the toolbar is made invisible as well as transparent.
            $(mToolbar).alpha(alpha).invisible(alpha < 0.1);
            // Menu clicks are handled only past half opacity, so a barely visible toolbar ignores
            // taps.
            mToolbar.setOnMenuItemClickListener(alpha > 0.5f ? this : null);
        });

        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                //手指拖动下拉过程中
                $(mTvDaySign).translationY(-offset);
                $(R.id.mine_header_info).translationY(-offset);
                $(R.id.mine_background).height(mHeightHeader + offset);
            }
        });


        // Logout is shown only in debug builds and asks for confirmation before calling App
        // logout.
        $(R.id.mine_bar_logout_lyt).visible(App.app().isDebug()).clicked(v -> $.dialog(this)
                .builder()
                .title("温馨提示")
                .message("确认要注销登录，回到登录页面吗？")
                .button("取消", null)
                .button("注销", (d, w) -> App.app().logout())
                .show());
        if (App.app().isDebug()) {
            // Debug-only long press opens the recharge page; returning true consumes the long
            // click.
            $(R.id.mine_avatar).longClicked(v -> {
                startFragment(MineRechargeFragment.class);
                return true;
            });
        }
    }

    @Override
    public void onSwitchOver(Toolbar toolbar) {
        // The passed toolbar is hidden while this page is current and shown again in
        // onSwitchLeave, so the two calls must stay paired.
        $(toolbar).gone();
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {
        $(toolbar).visible();
    }

    /**
     * A null user hides the user panel and resets the avatar to the default image. Otherwise every
     * header field is filled from the user.
     */
    private void bindUser(UserInfo user) {
        $(R.id.mine_user_panel).visible(user != null);
        if (user != null) {
            // This runs first so a locally cached sign-in can flip IsDaySign before the sign label
            // and colours below read it.
            updateIsDaySign(user);
            // The background image view is measured so the avatar for the blurred backdrop is
            // loaded at that size.
            Point size = $(R.id.mine_background_avatar).measure();

            $(R.id.mine_avatar).avatar(user.HeadUrl);
            $(R.id.mine_header_name).text(user.Name);
            $(R.id.mine_header_level).text(user.GradeName);
            $(R.id.mine_bar_task_value).text("%d项未完成", user.NoFinishedTaskCount);
            // An already signed user sees "已签" with reduced opacity; otherwise "签到" is shown at
            // full opacity.
            $(R.id.mine_header_daysign).text(user.IsDaySign ? "已签" : "签到").alpha(user.IsDaySign ? 0.7f : 1);
            $(R.id.mine_header_coin).html("学币  <font color='#%s'>%s</font>", com.valnora.R.color.colorOrange, user.getCoin());
            $(R.id.mine_header_coin).html("积分  <font color='#%s'>%d</font>", "F9BF1C", user.Score);
            $(R.id.mine_bar_dynamic_test).text("%d", user.TestCount).toParent().visible(user.TestCount > 0);
            mTvDaySign.getDelegate().setBackgroundColor(getResources().getColor(user.IsDaySign ? com.valnora.R.color.gray_light : com.valnora.R.color.colorOrange));
            //等级
            mTencentGrade.setGrade(user.GradeIconCount);

            if (!TextUtils.isEmpty(user.HeadUrl)) {
                ImageLoader.getInstance().loadImage(user.HeadUrl, new ImageSize(size.x, size.y), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String loadedUrl, View view, Bitmap loadedBitmap) {
                        // The load may finish after the fragment has lost its context; in that
                        // case the result is dropped.
                        if (getContext() != null) {
                            if (loadedBitmap != null) {
                                $(R.id.mine_background_avatar).image(BlurBitmap.blur(getContext(), loadedBitmap, 0x33222222));
                            }
                        }
                    }
                });
            }
        } else {
            $(R.id.mine_avatar).image(R.mipmap.image_avatar);
        }
    }

    /**
     * This covers the case where the server still reports the user as unsigned. If the date cached
     * at the last sign-in formats to the same day as today, the user object is marked signed. The
     * default Date(0) is used when nothing is cached. For example, a sign-in cached earlier today
     * yields true, while yesterday's does not.
     */
    private void updateIsDaySign(UserInfo user) {
        if (!user.IsDaySign) {
            //检查页面缓存
            Date date = $.cache().getDate(KEY_LAST_SIGN_TIME, new Date(0));
            if (TextUtils.equals(AfDateFormat.DATE.format(date), AfDateFormat.DATE.format(new Date()))) {
                user.IsDaySign = true;
            }
        }
    }

    @Override
    protected void onSwitchOver(int pagerId) {
        super.onSwitchOver(pagerId);
        // Only positive pager ids trigger a reload of user data.
        if (pagerId > 0) {
            onRefresh();
        }
    }

    @Override
    public UserInfo onTaskLoading() throws Exception {
        return $.service3.userInfo();
    }

    @Override
    public void onTaskLoaded(UserInfo value) {
        // After rebinding, the loaded user is stored in App so later getUserInfo calls, such as
        // those in the click handlers, see it.
        super.onTaskLoaded(value);
        //更换用户
        bindUser(value);
        //设置用户信息
        App.app().setUserInfo(value);
    }

    @BindClick(R.id.mine_bar_share_lyt)
    public void onShareAppClick() {
        UserInfo user = App.app().getUserInfo();
        // The header is rebound from App's current user before the share flow starts.
        on(new UserInfoUpdatedEvent(user));
        AppShareCenter.doShareApp(this);
    }

    @BindClick(R.id.mine_header_daysign)
    public void onDaySignClick() {
        UserInfo user = App.app().getUserInfo();
        // An already signed user gets no request at all.
        if (!user.IsDaySign) {
            // The response body is required and verified before success runs. On success the flag
            // is set and today's time is cached, so updateIsDaySign keeps the user signed even if
            // a refresh returns a stale flag.
            $.task().builder(this).load(() -> $.requireBody($.service3.postDaySign().execute()).verify()).loadSuccess(result -> {
                user.IsDaySign = true;
                $.cache().put(KEY_LAST_SIGN_TIME, new Date());
                // The flag and cache above are updated even when the fragment is recycled; only
                // the UI work is skipped.
                if (!isRecycled()) {
                    on(new UserInfoUpdatedEvent(user));
                    App.app().requestUpdateUserInfo();
                    if (result.msg != null) {
                        // The title is a single space so its view can be found and hidden below.
                        Dialog dialog = $.dialog(getContext()).showDialog(" ", result.msg, "我知道了", null);
                        Window wd = dialog.getWindow();
                        if (wd != null) {
                            // Posting to the decor view defers the work until the dialog's views
                            // exist. Each TextView is then restyled by its text: the message gets
                            // a success icon above it, the button gets an orange pressed and
                            // normal background with white text, and the title is hidden.
                            wd.getDecorView().post(() -> $.query(dialog.getWindow().getDecorView()).query(TextView.class).foreach(TextView.class, view -> {
                                if (view.getText().equals(result.msg)) {
                                    $.query(view).marginTop(10f).drawablePadding(10f).drawableTop(R.mipmap.dialog_success_face);
                                } else if ("我知道了" == view.getText()) {
                                    StateListDrawable dr = new StateListDrawable();
                                    dr.addState(new int[]{android.R.attr.state_pressed}, this.getResources().getDrawable(com.valnora.R.color.colorOrangeDark));
                                    dr.addState(new int[]{}, this.getResources().getDrawable(com.valnora.R.color.colorOrange));
                                    $.query(view).background(dr).textColorId(com.andframe.R.color.white);
                                } else if (" " == view.getText()) {
                                    view.setVisibility(View.GONE);
                                }
                            }));
                        }
                    } else {
                        makeToastShort("签到成功");
                    }
                }
            }).exception(e -> makeToastShort(AfExceptionHandler.tip(e, "签到失败"))).post();
        }
    }

    /**
     * Both click targets open the information page.
     */
    @BindClick({R.id.mine_avatar, 2131231840})
    public void onAvatarClick() {
        startFragment(MineInformationFragment.class);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        startFragment(MineInformationFragment.class);
        // Opens the information page and reports the item as not consumed.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserLoginEvent event) {
        // A login event without a user leaves the header unchanged.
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
        // Clearing runs under a wait dialog, then the size is measured again to refresh the label.
        if (mCacheSize > 0) {
            $.task().builder().wait(this, "清除缓存")
                    .working(() -> App.app().getImageDiskCache().clear())
                    .success(this::updateCachesSize).post();
        }
    }

    private void updateCachesSize() {
        ApDiskCache cache = App.app().getImageDiskCache();
        // With no disk cache, the stored size and the label keep their previous values.
        if (cache != null) {
            mCacheSize = cache.size();
            String size = Formatter.formatFileSize(getContext(), mCacheSize);
            $(R.id.mine_bar_caches).text(size);
        }
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View rootView) {
        // No refresh layout manager is supplied; pull-down behaviour comes from mRefreshLayout's
        // listener.
        return null;
    }

    @Override
    public StatusLayoutManager initStatusLayoutManager(View rootView) {
        // No status layout manager is supplied either.
        return null;
    }

    @Override
    public void showProgress() {
        //忽略加载中
    }
}
