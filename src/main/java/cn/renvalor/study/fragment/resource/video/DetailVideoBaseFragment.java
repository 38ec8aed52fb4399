/*
 * Base for video detail pages that host a player in a collapsing app bar above tabbed content.
 * onOffsetChanged turns the bar's collapse into a ratio that tints the toolbar and shows or hides
 * it as a pseudo full screen. The same ratio toggles a static nested-scrolling flag, which
 * setNestedScrollingEnabled broadcasts as NestedEnableEvent; being static, it is shared by every
 * instance. Player events arrive through onEvent and route to the resume, pause and blank-click
 * hooks, which drive the same toolbar and scrolling state. Here "full screen" means the toolbar is
 * hidden, which is separate from the player's own full screen mode.
 */
package cn.renvalor.study.fragment.resource.video;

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
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NestedEnableEvent;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.service3.resource.Resource;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;

@BindLayout(R.layout.fragment_detail_video_base)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
@StatusBarTranslucent(0f)
public abstract class DetailVideoBaseFragment<T extends Resource> extends DetailResourceBaseFragment<T>
        implements VideoPlayer.EventListener, AppBarLayout.OnOffsetChangedListener
{
    @BindView(R.id.detail_video_player)
    protected VideoPlayer mVideoPlayer;
    @BindView
    protected AppBarLayout mAppBarLayout;
    @BindView
    protected Toolbar mToolbar;

    // 平直滚动 状态标志
    protected static boolean mNestedScrollingEnabled = true;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mVideoPlayer.config(false, false);
        // This fragment receives the player's user events through onEvent.
        mVideoPlayer.setUserEventListener(this);
        mVideoPlayer.setTitle(mResName);
        $(R.id.toolbar_fake).text(mResName);
        // Registers onOffsetChanged so that collapse progress controls the toolbar and nested
        // scrolling.
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused with the fragment and released in onDestroy.
        mVideoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.destroy();
    }

    // 正常
    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar, which carries the title, is shown only while content is not displayed.
        $(R.id.toolbar_fake).gone();
    }

    // 等待
    @Override
    public void showProgress() {
        super.showProgress();
        // Shows the fake toolbar unless a refresh layout is mid-refresh; the null check covers
        // initRefreshLayoutManager returning null.
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showProgress(String message) {
        super.showProgress(message);
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    // 空
    @Override
    public void showEmpty() {
        super.showEmpty();
        $(R.id.toolbar_fake).visible();
    }

    // 错误
    @Override
    public void showError(String message) {
        super.showError(message);
        $(R.id.toolbar_fake).visible();
    }

    @BindTouch(R.id.detail_video_touch)
    public boolean onTouch(View v, MotionEvent ev) {
        // Only a finger lifted within 50 dp of the left edge closes the page. Returning true
        // consumes every event on this view, including those before ACTION_UP.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (AfDensity.px2dp(ev.getX()) < 50) {
                    finish();
                }
                break;
        }
        return true;
    }
    /**
     * The default AccelerateInterpolator squares its input, so toolbar changes speed up as the bar
     * nears full expansion.
     */
    AccelerateInterpolator interpolator = new AccelerateInterpolator();

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        int totalRange = layout.getTotalScrollRange();
        // The raw value is 0 when fully collapsed (offset equals -totalRange) and 1 when fully
        // expanded (offset 0), and is then squared. Halfway, with an offset of -range/2, gives 0.5
        // and then 0.25.
        float ratio = interpolator.getInterpolation((verticalOffset + totalRange) * 1f / totalRange);
        // Puts 34 × ratio into the alpha byte of black, so the alpha is 8 at a ratio of 0.25 and
        // 34 out of 255 at full expansion.
        mToolbar.setBackgroundColor((int) (34 * ratio) << 24);
        // When nearly collapsed, a hidden toolbar is brought back without scheduling it to hide
        // again.
        if (ratio < 0.1 && isFullScreen()) {
            unFlagFullScreen(false);
        }

        // 锁平直滚动
        if (ratio > 0.8 && ratio < 1 && mVideoPlayer.isPlaying() && !isFullScreen()) {
            // For a ratio between 0.8 and 1 exclusive, with video playing and the toolbar visible,
            // the toolbar is hidden.
            flagFullScreen(true);
        }

        // 解锁平直滚动
        if (ratio < 1 && !mNestedScrollingEnabled) {
            // Any position short of full expansion unlocks nested scrolling, and only a fully
            // expanded bar with playing video locks it.
            setNestedScrollingEnabled(true);
        }
        // 锁平直滚动
        if (ratio == 1 && mNestedScrollingEnabled && mVideoPlayer.isPlaying()) {
            setNestedScrollingEnabled(false);
        }
    }

    /**
     * Updates the shared static flag and posts NestedEnableEvent only on an actual change, so
     * repeated offset callbacks send no duplicate events.
     */
    protected void setNestedScrollingEnabled(boolean enabled) {
        if (mNestedScrollingEnabled != enabled) {
            mNestedScrollingEnabled = enabled;
            postEvent(new NestedEnableEvent(enabled));
        }
    }

    public static boolean getNestedScrollingEnabled() {
        return mNestedScrollingEnabled;
    }

    @Override
    public void onTaskLoaded(T data) {
        // Stores the data in mResData and posts it as an event once the views are filled.
        mResData = data;
        // 设置封面
        $(R.id.detail_preview).image(mResData.HeadUrl);
        $(R.id.toolbar_collect).checked(data.IsCollect);
        // The loaded name fills both title views only when no name came with the launch.
        if (TextUtils.isEmpty(mResName)) {
            $(com.lib.umeng.R.id.toolbar_title, R.id.toolbar_fake).text(mResData.Name);
        }
        postEvent(data);
    }

    protected boolean isFullScreen() {
        // A missing toolbar counts as full screen, so the show and hide helpers treat it as
        // hidden.
        return mToolbar == null || mToolbar.getVisibility() != View.VISIBLE;
    }

    protected void unFlagFullScreen(boolean appear) {
        // Does nothing if the toolbar is already visible. Otherwise it restores the status bar
        // with LAYOUT_FULLSCREEN, so content still lays out beneath it, and slides the toolbar in.
        // When appear is true, it schedules a rehide after 2.5 s.
        if (!$(mToolbar).isVisible()) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            $(mToolbar).animation(AnimationUtils.loadAnimation(getContext(),R.anim.top_in)).visible();
            if (appear) {
                flagFullScreenByTimer();
            }
        }
    }

    protected void flagFullScreen(boolean anim) {
        // Hides only a visible toolbar and only when anim is true; a false argument makes the call
        // a no-op, so flagFullScreenByTimer hides nothing if playback stopped during the delay.
        if ($(mToolbar).isVisible() && anim) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            $(mToolbar).animation(AnimationUtils.loadAnimation(getContext(), R.anim.top_out)).gone();
        }
    }

    protected void flagFullScreenByTimer() {
        // isPlaying is evaluated when the 2500 ms delay ends, not when the task is scheduled.
        $.dispatch(()->flagFullScreen(mVideoPlayer.isPlaying()), 2500);
    }

    @BindClick(R.id.detail_head_play)
    protected void onPlayClick() {
        // Without loaded data, the tap reports failure and reloads instead of playing.
        if (mResData == null) {
            makeToastShort("加载失败");
            onRefresh();
        } else {
            mVideoPlayer.play(mResData.Url, mResName);
            // Expands the app bar so the player is in view.
            mAppBarLayout.setExpanded(true, true);
        }
    }

    public void seekTo(long position) {
        // While playing or paused, subclasses hear onSeekTo before the player seeks. Otherwise,
        // playback starts at the given position if data is loaded. With no data the call does
        // nothing.
        if (mVideoPlayer.isPlayingOrPause()) {
            onSeekTo(position);
            mVideoPlayer.seekTo(position);
            mAppBarLayout.setExpanded(true, true);
        } else if (mResData != null) {
            // 忽悠播放状态
            mVideoPlayer.play(mResData.Url, mResName, position);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    /**
     * override
     */
    public void onSeekTo(long position) {
    }

    @Override
    public boolean onBackPressed() {
        // The player gets the back press first; the base handles it only if the player does not
        // consume it.
        return mVideoPlayer.onBackPressed() || super.onBackPressed();
    }

    @Override
    public void onEvent(VideoPlayer.Event type, Object data, boolean failed) {
        switch (type) {
            case VIDEO_PREPARED:// 准备完成事件
                flagFullScreen(true);
                break;
            case FULLSCREEN_ENTER:// 用户进入全屏事件
                flagFullScreen(true);
                break;
            case FULLSCREEN_QUIT:// 用户退出全屏事件
                onVideoQuitFullScreen();
                break;
            case CLICK_PAUSE:// 用户切换 播放-暂停 事件 （即用户点击了暂停）
                onVideoPauseOrComplete();
                break;
            case AUTO_COMPLETE:// 自动播放完成事件
                onVideoPauseOrComplete();
                // After completion the player view is hidden, and CLICK_START makes it visible
                // again.
                mVideoPlayer.view().setVisibility(View.INVISIBLE);
                break;
            case CLICK_RESUME:// 用户切换 播放-暂停 事件 （即用户点击了播放）
                onVideoResumeOrStart();
                break;
            case CLICK_START:// 用户点击开始播放
                mVideoPlayer.view().setVisibility(View.VISIBLE);
                break;
            case CLICK_BLANK:// 视频区域被单击
                onVideoBlankClick();
                break;
            default:
                System.out.println("onEvent:type=" + type);
                break;
        }
    }

    protected void onVideoQuitFullScreen() {
        // Leaving the player's full screen restores the toolbar only when playback is stopped.
        if (!mVideoPlayer.isPlaying()) {
            // 关闭自动隐藏
            unFlagFullScreen(false);
        }
    }

    protected void onVideoResumeOrStart() {
        // Applies only outside the player's full screen: it schedules toolbar hiding and locks the
        // app bar and nested scrolling while video plays. onVideoPauseOrComplete undoes each of
        // these.
        if (!mVideoPlayer.isFullScreen()) {
            flagFullScreenByTimer();
            // 禁止 AppBar 响应滑动
            mAppBarLayout.setEnabled(false);
            setNestedScrollingEnabled(false);
        }
    }
    protected void onVideoPauseOrComplete() {
        if (!mVideoPlayer.isFullScreen()) {
            unFlagFullScreen(false);
            mAppBarLayout.setEnabled(true);
            setNestedScrollingEnabled(true);
        }
    }
    protected void onVideoBlankClick() {
        // While playing outside the player's full screen, a tap toggles the toolbar; showing it
        // also schedules it to hide again.
        if (!mVideoPlayer.isFullScreen() && mVideoPlayer.isPlaying()) {
            if (isFullScreen()) {
                unFlagFullScreen(true);
            } else {
                flagFullScreen(true);
            }
        }
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View idRefreshLayout) {
        return null;
    }
}
