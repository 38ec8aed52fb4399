/*
 * Wraps the GSY standard video player behind the app's VideoPlayer interface. It turns library
 * callbacks (prepare, fullscreen enter and quit, pause and resume clicks, blank taps, completion,
 * errors) into EventListener events, and it forwards progress and seek positions to a
 * ProgressListener. Playback can be restricted in two ways: order-only mode and a nonzero trial
 * length both disable the seek bar and zero horizontal swipes, and the trial length also rewinds
 * and pauses once it is exceeded. When the library clones the view into a fullscreen window,
 * cloneParams copies the listeners and restrictions so the copy behaves the same. The last
 * reported play time lives in a static field shared by every instance.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.renvalor.study.api.VideoPlayer;

import com.valnora.$;
import com.orhanobut.logger.Logger;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GsyVideoPlayer extends StandardGSYVideoPlayer implements VideoPlayer {
    private static final String TAG = "GsyVideoPlayer";
    private boolean isPlayed;
    private boolean actionBar;
    private boolean statusBar;

    private EventListener eventListener;
    private ProgressListener progressListener;

    private boolean onLyOrderPlay;
    private int lastProgress;

    //单位毫秒
    private int tryPlayTimeLen;

    /**
     * Milliseconds from the most recent progress update of any instance, written by
     * setProgressAndTime and reset to -1 by non-fullscreen construction and by completion.
     */
    private static int lastPlayTime;
    /**
     * Converts to whole seconds by integer division, so 65400 ms gives 65; zero or negative gives
     * -1.
     */
    public static int getLastPlayTime() {
        return lastPlayTime > 0 ? lastPlayTime / 1000 : -1;
    }

    public GsyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);

        initPlayer(fullFlag);
    }

    public GsyVideoPlayer(Context context) {
        super(context);

        initPlayer(false);
    }

    public GsyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPlayer(false);
    }

    private void initPlayer(boolean fullFlag) {
        // A fullscreen instance (fullFlag true) keeps the shared last play time and the back and
        // title views, so only the inline player resets them.
        if (!fullFlag) {
            lastPlayTime = -1;

            getBackButton().setVisibility(GONE);
            getTitleTextView().setVisibility(GONE);
        }

        setRotateViewAuto(false);
        setLockLand(true);
        setShowFullAnimation(false);
        setNeedLockFull(true);
        setSeekRatio(1);

        // Field initializers run after super() returns and before this body, so both listener
        // fields below are already assigned here.
        setVideoAllCallBack(videoAllCallBack);
        setGSYVideoProgressListener(videoProgressListener);

        $.query(getFullscreenButton()).width(35f).scaleType(ImageView.ScaleType.FIT_CENTER);
        // 关闭ijk日志
        IjkPlayerManager.setLogLevel(8);

        // Replaces the library click handler so fullscreen uses the actionBar and statusBar flags
        // set by config(), which stay false until config is called.
        getFullscreenButton().setOnClickListener(v -> super.startWindowFullscreen(getActivityContext(), this.actionBar, this.statusBar));
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // Copies only between two instances of this class; the seek bar's enabled state carries
        // the order-only and trial restrictions into the copy.
        if (from instanceof GsyVideoPlayer && to instanceof GsyVideoPlayer) {
            GsyVideoPlayer src = (GsyVideoPlayer) from;
            GsyVideoPlayer dest = (GsyVideoPlayer) to;
            dest.eventListener = src.eventListener;
            dest.progressListener = src.progressListener;
            dest.onLyOrderPlay = src.onLyOrderPlay;
            dest.tryPlayTimeLen = src.tryPlayTimeLen;
            dest.mProgressBar.setEnabled(src.mProgressBar.isEnabled());
        }
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        if (eventListener != null)
            eventListener.onEvent(Event.WIDGET_HIDE, mOriginUrl, isFullScreen());
    }

    @Override
    protected void onClickUiToggle() {
        // When fullscreen is locked, the toggle fires no event; otherwise a bottom bar that is
        // visible now means this toggle will hide it, so the event is chosen before super changes
        // the visibility.
        if (!mIfCurrentIsFullscreen || !mLockCurScreen || !mNeedLockFull) {
            if (mBottomContainer != null && eventListener != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE)
                    eventListener.onEvent(Event.WIDGET_HIDE, mOriginUrl, isFullScreen());
                else
                    eventListener.onEvent(Event.WIDGET_SHOW, mOriginUrl, isFullScreen());
            }

            super.onClickUiToggle();
        } else
            super.onClickUiToggle();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        super.onStopTrackingTouch(seekBar);

        // Seek bar progress is a 0–100 percentage, so 40 on a 300000 ms video gives position
        // 120000.
        if (!isPlayingOrPause()) return;
        long position = seekBar.getProgress() * getDuration() / 100;

        if (progressListener != null)
            progressListener.onSeekTo(position);
    }

    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        // In order-only or trial mode the horizontal delta is passed as 0, so a swipe cannot move
        // the position while the vertical delta still passes through.
        super.touchSurfaceMove(onLyOrderPlay || tryPlayTimeLen > 0 ? 0 : deltaX, deltaY, y);
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(onLyOrderPlay || tryPlayTimeLen > 0 ? 0 : absDeltaX, absDeltaY);
    }

    @Override
    protected void touchSurfaceUp() {
        // Reports the swipe seek target before super finishes the gesture, and only while a
        // horizontal seek is in progress and the video is playing or paused.
        if (mChangePosition && getGSYVideoManager() != null && isPlayingOrPause() && progressListener != null) {
            progressListener.onSeekTo(mSeekTimePosition);
        }
        super.touchSurfaceUp();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();

        // Completion leaves fullscreen first, then reports the full duration, then clears the
        // shared time so getLastPlayTime returns -1.
        backFromFull(getActivityContext());

        if (progressListener != null)
            progressListener.onPlayEnded(getDuration());


        lastPlayTime = -1;
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        // The percentage is kept so that onPlayError can treat an error near the end as
        // completion.
        this.lastProgress = progress;
        lastPlayTime = currentTime;
    }

    @Override protected void setSecondaryProgress(int secProgress) {
        // In trial mode the buffered indicator is never drawn.
        if (tryPlayTimeLen > 0)
            return;

        super.setSecondaryProgress(secProgress);
    }

    private GSYVideoProgressListener videoProgressListener = (progress, secProgress, currentPosition, duration) -> {
        if (progressListener != null)
            progressListener.onProgressChanged(progress, currentPosition, duration);

        // Stops the trial when the position passes tryPlayTimeLen ms or progress passes 50%. With
        // tryPlayTimeLen 60000, a 10-minute video stops at 60 s, while a 90 s video stops after 45
        // s. The player rewinds to 0 and pauses, and the toast shows unless onTryPlayEnded returns
        // true.
        if (tryPlayTimeLen > 0 && (currentPosition > tryPlayTimeLen || progress > 50)) {
            seekTo(0);
            pause();

            if (progressListener == null || !progressListener.onTryPlayEnded())
                Toast.makeText(getContext(), "试播结束", Toast.LENGTH_SHORT).show();
        }
    };

    private VideoAllCallBack videoAllCallBack = new GSYSampleCallBack() {
        @Override public void onPrepared(String url, Object... objects) {
            // Marks that a source was prepared; destroy() releases the player only after this.
            isPlayed = true;

            if (eventListener != null)
                eventListener.onEvent(Event.VIDEO_PREPARED, url, false);
        }

        @Override public void onEnterFullscreen(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.FULLSCREEN_ENTER, url, false);
        }

        @Override public void onQuitFullscreen(String url, Object... objects) {
            // Reports true because the event comes from the instance that was fullscreen.
            if (eventListener != null)
                eventListener.onEvent(Event.FULLSCREEN_QUIT, url, true);
        }

        @Override public void onClickStop(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.CLICK_PAUSE, url, false);
        }

        @Override public void onClickStopFullscreen(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.CLICK_PAUSE, url, true);
        }

        @Override public void onClickResume(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.CLICK_RESUME, url, false);
        }

        @Override public void onClickResumeFullscreen(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.CLICK_RESUME, url, true);
        }

        @Override public void onClickBlank(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.CLICK_BLANK, url, isFullScreen());
        }

        @Override public void onClickBlankFullscreen(String url, Object... objects) {
            if (eventListener != null)
                eventListener.onEvent(Event.CLICK_BLANK, url, true);
        }

        @Override public void onAutoComplete(String url, Object... objects) {
            super.onAutoComplete(url, objects);

            if (eventListener != null)
                eventListener.onEvent(Event.AUTO_COMPLETE, url, isFullScreen());
        }

        @Override public void onPlayError(String url, Object... objects) {
            int lastTime = getDuration() - lastPlayTime;
            // An error is treated as a normal end when progress reached 95% or under 10000 ms
            // remained. With duration 600000 and last time 595000, lastTime is 5000, so completion
            // runs and also resets the shared time.
            if (lastProgress >= 95 || (lastPlayTime >= 0 && getDuration() > 0 && lastTime < 10000)) {
                Logger.t(TAG).e("提前了%d毫秒结束", lastTime);
                onAutoCompletion();
            }
        }
    };

    // -------实现接口VideoPlayer，代理StandardGSYVideoPlayer
    @Override public void pause() {getCurrentPlayer().onVideoPause();}
    /**
     * Each control call goes through getCurrentPlayer so that it reaches the fullscreen copy when
     * one is active.
     */
    @Override public void resume() {getCurrentPlayer().onVideoResume();}
    @Override public void destroy() {if (isPlayed) getCurrentPlayer().release();}

    @Override public void play(String url, String title) {
        setUp(url, false, title);
        startPlayLogic();

        if (eventListener != null)
            eventListener.onEvent(Event.CLICK_START, url, false);
    }

    @Override
    public void play(String url, String title, long time) {
        setUp(url, false, title);
        // The start position is set between setUp and startPlayLogic so that it applies when this
        // playback begins.
        setSeekOnStart(time);
        startPlayLogic();

        if (eventListener != null)
            eventListener.onEvent(Event.CLICK_START, url, false);
    }

    @Override public void quitFullscreen() {GSYVideoManager.backFromWindowFull(getActivityContext());}
    @Override
    public void startFullscreen() {
        // Fullscreen is entered only while the state is PLAYING and the player is not already
        // fullscreen.
        if (isPlaying() && !isFullScreen())
            super.startWindowFullscreen(getActivityContext(), this.actionBar, this.statusBar);
    }

    @Override public void setTitle(String title) {mTitle = title; mTitleTextView.setText(title);}
    /**
     * statusBar takes the same value as actionBar.
     */
    @Override public void config(boolean actionBar, boolean autoLandscape) {this.actionBar = actionBar; this.statusBar = actionBar;}
    @Override public void setUserEventListener(EventListener listener) {this.eventListener = listener;}
    @Override
    public void setProgressChangedListener(ProgressListener listener) {this.progressListener = listener;}

    /**
     * Only the PLAYING state counts; a paused video returns false here but true from
     * isPlayingOrPause.
     */
    @Override public boolean isPlaying() {return getCurrentState() == CURRENT_STATE_PLAYING;}
    @Override public boolean isFullScreen() {return isIfCurrentIsFullscreen();}
    @Override
    public boolean isPlayingOrPause() {int state = getCurrentState(); return state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE;}

    /**
     * Returns the library's result, so the caller can tell whether the back press was used to
     * leave fullscreen.
     */
    @Override public boolean onBackPressed() {return GSYVideoManager.backFromWindowFull(getActivityContext());}

    /**
     * Each setter recomputes the enabled state from both flags, so the seek bar is enabled only
     * when neither restriction is active, whatever order they are set in.
     */
    @Override public void setOnlyOrderPlay(boolean on) { onLyOrderPlay = on; mProgressBar.setEnabled(!on && this.tryPlayTimeLen == 0); }
    @Override public void setTryPlayTimeLen(int timeLen) { this.tryPlayTimeLen = timeLen; mProgressBar.setEnabled(timeLen == 0 && !onLyOrderPlay);  }

    @Override public View view() {return this;}
}
