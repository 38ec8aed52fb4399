/*
 * Base screen for playing one resource's video inside a collapsing app bar, with share and collect
 * buttons in the toolbar. onViewCreated wires the toolbar first, then the player and app bar
 * listener; subclasses load the data, and onTaskLoaded stores it in mResData for the play, share
 * and collect actions. App bar offset changes and player events both drive two pieces of state.
 * The toolbar's visibility stands for full-screen mode, and the static nested-scrolling flag is
 * shared by every instance and announced through NestedEnableEvent.
 */
package cn.renvalor.study.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NestedEnableEvent;
import cn.renvalor.study.model.service3.resource.Resource;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.util.android.AfDensity;
import com.valnora.activity.ApStatusActivity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;

@BindLayout(R.layout.fragment_detail_video_base)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
@StatusBarTranslucent(0.0F)
public abstract class VideoBaseActivity<T extends Resource> extends ApStatusActivity<T>
        implements VideoPlayer.EventListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Static, so every instance of this class and its subclasses in the process reads and writes
     * the same flag.
     */
    protected static boolean mNestedScrollingEnabled = true;
    protected @BindView(R.id.detail_video_player) VideoPlayer mVideoPlayer;
    protected @BindView Toolbar mToolbar;
    protected @BindView AppBarLayout mAppBarLayout;
    /**
     * Resource id passed in the extras; subclasses use it to load and to start purchase or comment
     * screens.
     */
    protected @InjectExtra("EXTRA_DATA") String mResId;
    protected @InjectExtra("EXTRA_DEPUTY") String mResName;
    protected T mResData;

    AccelerateInterpolator interpolator = new AccelerateInterpolator();
    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View root) {
        return null;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        onViewCreatedDetail();
        onViewCreatedBase();
    }

    public void onViewCreatedDetail() {
        $(R.id.toolbar_share).clicked(v -> doShareResource());
        $(R.id.toolbar_collect).clicked(v -> doCollectResource());
    }

    protected void doShareResource() {
        AppShareCenter.doShareResource(this, mResData);
    }

    protected void doCollectResource() {
        // Without loaded data there is no id to send, so it reloads and shows a short failure
        // toast instead.
        if (mResData == null) {
            onRefresh();
            makeToastShort("数据加载失败...");
            return;
        }
        $.task().builder(this).working(() -> {
            // Sends 0 when the resource is already collected and 1 when it is not, so one button
            // both collects and uncollects.
            return $.requireBody($.service3.unOrCollectRes(mResData.Id, mResData.IsCollect ? 0 : 1).execute()).parser();
        }).success(() -> {
            // XOR with true flips the local flag only after the server call succeeds, keeping the
            // checkbox in step with the server.
            mResData.IsCollect ^= true;
            if (mResData.IsCollect) {
                makeToastShort("收藏成功");
            } else {
                makeToastShort("取消收藏成功");
            }
            $(R.id.toolbar_collect).checked(mResData.IsCollect);
        }).exception(e -> {
            makeToastShort(AfExceptionHandler.tip(e, "收藏操作失败"));
        }).post();
    }

    public void onViewCreatedBase() {
        mVideoPlayer.config(false, false);
        mVideoPlayer.setUserEventListener(this);
        mVideoPlayer.setTitle(mResName);
        mAppBarLayout.addOnOffsetChangedListener(this);
        $(com.lib.umeng.R.id.toolbar_title, R.id.toolbar_fake).text(mResName);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.destroy();
    }

    @Override
    public void showContent() {
        super.showContent();
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // The fake toolbar is skipped during a pull-to-refresh, where the existing content stays
        // on screen.
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showProgress(String msg) {
        super.showProgress(msg);
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        $(R.id.toolbar_fake).visible();
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        $(R.id.toolbar_fake).visible();
    }

    @BindTouch(R.id.toolbar_back)
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (AfDensity.px2dp(event.getX()) < 50) {
                    finish();
                }
                break;
        }
        return true;
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from -totalRange when collapsed to 0 when expanded, so the ratio
        // goes from 0 to 1. With totalRange 400 and offset -200 the raw ratio is 0.5, and the
        // default accelerate curve squares it to 0.25. The toolbar alpha then becomes
        // (int)(0x22*0.25)=8, giving the colour 0x08000000.
        int totalRange = appBarLayout.getTotalScrollRange();
        float ratio = interpolator.getInterpolation((verticalOffset + totalRange) * 1.0f / totalRange);
        mToolbar.setBackgroundColor((int) (0x22 * ratio) << 24);
        // Near collapse the toolbar is brought back. When the bar is almost fully expanded while
        // the video plays, the toolbar is hidden.
        if (ratio < 0.1 && isFullScreen()) {
            fullScreenFlag(false);
        }
        if (ratio > 0.8 && ratio < 1 && mVideoPlayer.isPlaying() && !isFullScreen()) {
            fullScreenFlag(true);
        }

        if (ratio < 1 && !mNestedScrollingEnabled) {
            setNestedScrollingEnabled(true);
        }
        // Nested scrolling is turned off only when the bar is fully expanded and the video is
        // playing. Any collapse turns it back on.
        if (ratio == 1 && mNestedScrollingEnabled && mVideoPlayer.isPlaying()) {
            setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void onTaskLoaded(T data) {
        mResData = data;
        $(R.id.detail_preview).image(mResData.HeadUrl);
        $(R.id.toolbar_collect).checked(data.IsCollect);
        if (TextUtils.isEmpty(mResName)) {
            $(com.lib.umeng.R.id.toolbar_title, R.id.toolbar_fake).text(mResData.Name);
        }
        postEvent(mResData);
    }

    protected void setNestedScrollingEnabled(boolean enabled) {
        // The event is posted only on a real change, so repeated offset callbacks don't flood
        // listeners.
        if (mNestedScrollingEnabled != enabled) {
            mNestedScrollingEnabled = enabled;
            postEvent(new NestedEnableEvent(enabled));
        }
    }

    public static boolean getNestedScrollingEnabled() {
        return mNestedScrollingEnabled;
    }

    protected boolean isFullScreen() {
        // A missing toolbar counts as full screen. Otherwise the toolbar's visibility is the only
        // full-screen state.
        return mToolbar == null || mToolbar.getVisibility() != View.VISIBLE;
    }

    protected void fullScreenFlag(boolean fullScreen) {
        // Each branch runs only on a real transition, so repeated calls with the same value do
        // nothing and replay no animation.
        if (fullScreen && $(mToolbar).isVisible()) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            $(mToolbar).animation(AnimationUtils.loadAnimation(getContext(), R.anim.top_out)).gone();
        } else if (!fullScreen && !$(mToolbar).isVisible()) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            $(mToolbar).animation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in)).visible();
        }
    }

    @BindClick(R.id.detail_play)
    protected void onPlayClick() {
        if (mResData == null) {
            makeToastShort("加载失败");
            onRefresh();
            return;
        }

        mVideoPlayer.play(mResData.Url, mResName);
        mAppBarLayout.setExpanded(true, true);
    }

    public void seekTo(long timeMillis) {
        // An active or paused player seeks in place after the onSeekTo hook. Otherwise playback
        // starts at the given time if data is loaded, and without data the call does nothing.
        if (mVideoPlayer.isPlayingOrPause()) {
            onSeekTo(timeMillis);
            mVideoPlayer.seekTo(timeMillis);
            mAppBarLayout.setExpanded(true, true);
        } else if (mResData != null) {
            mVideoPlayer.play(mResData.Url, mResName, timeMillis);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    public void onSeekTo(long timeMillis) {

    }

    @Override
    protected boolean onBackKeyPressed() {
        // The player gets the first chance to consume back, for example to leave its own full
        // screen.
        return mVideoPlayer.onBackPressed() || super.onBackKeyPressed();
    }


    @Override
    public void onEvent(VideoPlayer.Event type, Object d, boolean isProgress) {
        switch (type) {
            case VIDEO_PREPARED:
                // Full screen starts 1000 later through the dispatcher rather than inside the
                // prepared callback.
                $.dispatch(1000, () -> mVideoPlayer.startFullscreen());
                break;
            case WIDGET_HIDE:
                // Widget show and hide caused by progress changes leave the toolbar alone.
                if (!isProgress) {
                    fullScreenFlag(true);
                }
                break;
            case WIDGET_SHOW:
                if (!isProgress) {
                    fullScreenFlag(false);
                }
                break;
            case CLICK_PAUSE:
                onVideoPauseOrComplete();
                break;
            case AUTO_COMPLETE:
                fullScreenFlag(false);
                onVideoPauseOrComplete();
                // INVISIBLE hides the finished player but keeps its layout space; CLICK_START
                // makes it visible again.
                mVideoPlayer.view().setVisibility(View.INVISIBLE);
                break;
            case CLICK_RESUME:
                onVideoResumeOrStart();
                break;
            case CLICK_BLANK:
                break;
            case CLICK_START:
                mVideoPlayer.view().setVisibility(View.VISIBLE);
                break;
            case FULLSCREEN_ENTER:
                fullScreenFlag(true);
                break;
            case FULLSCREEN_QUIT:
                fullScreenFlag(false);
                break;
            default:
                System.out.println("onEvent:type=" + type);
                break;
        }
    }



    protected void onVideoResumeOrStart(){
        // Only applies when the player is not in its own full screen. The app bar is locked and
        // nested scrolling stops so the video stays pinned while playing; the pause/complete
        // method undoes both.
        if(!mVideoPlayer.isFullScreen()) {
            mAppBarLayout.setEnabled(false);
            setNestedScrollingEnabled(false);
        }
    }

    protected  void  onVideoPauseOrComplete(){
        if(!mVideoPlayer.isFullScreen()) {
            mAppBarLayout.setEnabled(true);
            setNestedScrollingEnabled(true);
        }
    }

}
