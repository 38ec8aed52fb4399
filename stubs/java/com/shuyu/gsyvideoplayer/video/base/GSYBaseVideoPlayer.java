// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer), written
// from the callers: a player view with a start button, title bar, progress bar with times, a
// full-screen button and a full-screen lock. Playback runs in GSYVideoManager (a clock, no
// decoder); position, progress, seeking and completion are real against the probed duration.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.Locale;

/**
 * A full-screen copy is made with the subclass's (Context, Boolean) constructor, put over the
 * activity's content and takes over the shared playback; cloneParams carries the state both ways.
 * Callbacks get (url, title, player view) as (url, objects...).
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /** The view id of the full-screen copy in the activity's content. */
    public static final int FULLSCREEN_ID = View.generateViewId();
    private static final int HIDE_DELAY = 2500, TICK = 300;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mOriginUrl, mUrl, mTitle;
    protected long mSeekOnStart;
    protected boolean mIfCurrentIsFullscreen, mLockCurScreen, mNeedLockFull, mLockLand;
    /**
     * Both are stored and copied across full-screen switches but never read here; the library uses
     * them for sensor rotation and the full-screen transition animation.
     */
    protected boolean mRotateViewAuto = true, mShowFullAnimation = true;
    protected boolean mTouchingProgressBar, mChangePosition;
    protected long mSeekTimePosition;
    protected float mSeekRatio = 1;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;

    protected ImageView mStartButton, mBackButton, mFullscreenButton, mLockScreen;
    protected TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected ViewGroup mTopContainer, mBottomContainer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHide = this::hideAllWidget;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            if (mCurrentState == CURRENT_STATE_PLAYING) mHandler.postDelayed(this, TICK);
        }
    };
    private GSYBaseVideoPlayer mFullPlayer, mOriginPlayer;
    private int mOriginOrientation;
    private int mSlop;
    private float mDownX, mDownY;
    private long mDownPosition;
    private boolean mMoved;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The controls are built in code here; the library inflates them from the layout that
     * getLayoutId() names, which its subclasses supply.
     */
    private void init(Context context) {
        float d = getResources().getDisplayMetrics().density;
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.BLACK);
        // A plain View sits where the library puts its render view (a TextureView by default), so
        // no frames are drawn.
        View surface = new View(context);
        surface.setOnTouchListener((v, e) -> onSurfaceTouch(e));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mStartButton = icon(context, android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> clickStart());
        addView(mStartButton, new LayoutParams((int) (56 * d), (int) (56 * d), Gravity.CENTER));

        LinearLayout top = bar(context);
        mBackButton = icon(context, android.R.drawable.ic_menu_revert);
        mBackButton.setOnClickListener(v -> GSYVideoManager.backFromWindowFull(getActivityContext()));
        top.addView(mBackButton, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        mTitleTextView = text(context);
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTopContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = bar(context);
        mCurrentTimeTextView = text(context);
        bottom.addView(mCurrentTimeTextView);
        mProgressBar = new SeekBar(context);
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(this);
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTotalTimeTextView = text(context);
        bottom.addView(mTotalTimeTextView);
        mFullscreenButton = icon(context, android.R.drawable.ic_menu_zoom);
        mFullscreenButton.setOnClickListener(v -> startWindowFullscreen(getActivityContext(), false, false));
        bottom.addView(mFullscreenButton, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mLockScreen = icon(context, android.R.drawable.ic_lock_lock);
        mLockScreen.setVisibility(GONE);
        mLockScreen.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setAlpha(mLockCurScreen ? 1f : 0.5f);
            if (mLockCurScreen) setWidgets(INVISIBLE);
            else showAllWidget();
        });
        addView(mLockScreen, new LayoutParams((int) (40 * d), (int) (40 * d), Gravity.CENTER_VERTICAL | Gravity.START));
        // Set directly: overrides of setProgressAndTime must not run before the subclass is built.
        mCurrentTimeTextView.setText(stringForTime(0));
        mTotalTimeTextView.setText(stringForTime(0));
    }

    private static ImageView icon(Context context, int res) {
        ImageView view = new ImageView(context);
        view.setImageResource(res);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setSingleLine();
        return view;
    }

    private static LinearLayout bar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        return bar;
    }

    // ----- settings

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    /** Full screen turns the activity to landscape. */
    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    /** Full screen shows a lock that stops taps from showing the controls. */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    /** A drag across the whole width seeks duration / seekRatio. */
    public void setSeekRatio(float seekRatio) {
        if (seekRatio > 0) mSeekRatio = seekRatio;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** The full-screen copy while there is one, else this view. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    public Context getActivityContext() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? c : getContext();
    }

    // ----- playback

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay is ignored here, unlike the library, where true plays through a local
        // proxy cache.
        mOriginUrl = mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        mCurrentState = CURRENT_STATE_NORMAL;
        updateStartButton();
        setProgressAndTime(0, 0, 0, 0);
        return true;
    }

    /** Where (ms) the next start begins. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        mCurrentState = CURRENT_STATE_PREPAREING;
        updateStartButton();
        GSYVideoManager.instance().prepare(mUrl, this);
    }

    /** From GSYVideoManager: the video opened; it starts now. */
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        GSYVideoManager manager = GSYVideoManager.instance();
        if (mSeekOnStart > 0) manager.seekTo(mSeekOnStart);
        mSeekOnStart = 0;
        manager.start();
        mCurrentState = CURRENT_STATE_PLAYING;
        updateStartButton();
        startTicking();
        scheduleHide();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
    }

    /** From GSYVideoManager: the video can't be played. */
    public void onError() {
        mCurrentState = CURRENT_STATE_ERROR;
        mHandler.removeCallbacks(mTick);
        updateStartButton();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    /** From GSYVideoManager: played to the end. */
    public void onAutoCompletion() {
        mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
        mHandler.removeCallbacks(mTick);
        int duration = getDuration();
        setProgressAndTime(100, 100, duration, duration);
        updateStartButton();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            GSYVideoManager.instance().pause();
            mCurrentState = CURRENT_STATE_PAUSE;
            mHandler.removeCallbacks(mTick);
            tick();
            updateStartButton();
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().start();
            mCurrentState = CURRENT_STATE_PLAYING;
            startTicking();
            updateStartButton();
        }
    }

    public void release() {
        GSYVideoManager.instance().release();
        mCurrentState = CURRENT_STATE_NORMAL;
        mHandler.removeCallbacksAndMessages(null);
        updateStartButton();
    }

    /** Jumps to position (ms) while playing or paused. */
    public void seekTo(long position) {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().seekTo(position);
            tick();
        }
    }

    /** Duration in ms of the open video, 0 before it is prepared. */
    public int getDuration() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return mUrl != null && mUrl.equals(manager.getUrl()) ? (int) manager.getDuration() : 0;
    }

    private void startTicking() {
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    private void tick() {
        GSYVideoManager manager = GSYVideoManager.instance();
        int position = (int) manager.getCurrentPosition(), duration = (int) manager.getDuration();
        int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
        // secProgress is always 100 here, as nothing buffers; the library passes the buffered
        // percent.
        setProgressAndTime(progress, 100, position, duration);
        if (mGSYVideoProgressListener != null) mGSYVideoProgressListener.onProgress(progress, 100, position, duration);
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (!mTouchingProgressBar) mProgressBar.setProgress(progress);
        setSecondaryProgress(secProgress);
        mCurrentTimeTextView.setText(stringForTime(currentTime));
        mTotalTimeTextView.setText(stringForTime(totalTime));
    }

    protected void setSecondaryProgress(int secProgress) {
        mProgressBar.setSecondaryProgress(secProgress);
    }

    private static String stringForTime(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // ----- controls

    private void clickStart() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                if (mVideoAllCallBack == null) break;
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                if (mVideoAllCallBack == null) break;
                if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
                else mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                // Starting from normal, error or completion fires no callback here, unlike the
                // library's onClickStartIcon and onClickStartError.
                startPlayLogic();
        }
    }

    private void updateStartButton() {
        mStartButton.setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void setWidgets(int visibility) {
        mTopContainer.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
        mStartButton.setVisibility(visibility);
    }

    private void scheduleHide() {
        mHandler.removeCallbacks(mHide);
        mHandler.postDelayed(mHide, HIDE_DELAY);
    }

    protected void hideAllWidget() {
        mHandler.removeCallbacks(mHide);
        setWidgets(INVISIBLE);
        mLockScreen.setVisibility(GONE);
    }

    private void showAllWidget() {
        setWidgets(VISIBLE);
        mLockScreen.setVisibility(mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        if (mCurrentState == CURRENT_STATE_PLAYING) scheduleHide();
    }

    /** A tap: shows or hides the controls; with the full-screen lock on, only the lock. */
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            mLockScreen.setVisibility(mLockScreen.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
        } else {
            showAllWidget();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) mCurrentTimeTextView.setText(stringForTime(progress * (long) getDuration() / 100));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        mHandler.removeCallbacks(mHide);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        // No onClickSeekbar callback fires here, unlike in the library.
        seekTo(seekBar.getProgress() * (long) getDuration() / 100);
        if (mCurrentState == CURRENT_STATE_PLAYING) scheduleHide();
    }

    private boolean onSurfaceTouch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mChangePosition = false;
                mDownPosition = GSYVideoManager.instance().getCurrentPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX, dy = y - mDownY;
                if (!mMoved && (Math.abs(dx) > mSlop || Math.abs(dy) > mSlop)) {
                    mMoved = true;
                    touchSurfaceMoveFullLogic(Math.abs(dx), Math.abs(dy));
                }
                if (mMoved) touchSurfaceMove(dx, dy, y);
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    touchSurfaceUp();
                } else {
                    onClickUiToggle();
                    if (mVideoAllCallBack == null) break;
                    if (mIfCurrentIsFullscreen) mVideoAllCallBack.onClickBlankFullscreen(mOriginUrl, mTitle, this);
                    else mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, this);
                }
                break;
        }
        return true;
    }

    /** Decides, at the start of a drag, whether it seeks: mostly sideways while playing or paused. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // Only horizontal drags do anything here; in the library, vertical drags also change
        // volume or brightness, and this method chooses between them.
        mChangePosition = absDeltaX > mSlop && absDeltaX > absDeltaY
                && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE);
    }

    /** A seeking drag moves mSeekTimePosition with the finger. */
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        if (!mChangePosition) return;
        int duration = getDuration();
        long position = (long) (mDownPosition + deltaX * duration / Math.max(1, getWidth()) / mSeekRatio);
        mSeekTimePosition = Math.max(0, Math.min(position, duration));
        mCurrentTimeTextView.setText(stringForTime(mSeekTimePosition));
        if (duration > 0) mProgressBar.setProgress((int) (mSeekTimePosition * 100 / duration));
    }

    protected void touchSurfaceUp() {
        if (mChangePosition) seekTo(mSeekTimePosition);
        mChangePosition = false;
    }

    // ----- full screen

    /** Puts a full-screen copy over the activity (or, called on the copy, leaves full screen). */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (mIfCurrentIsFullscreen) {
            backFromFullLayout();
            return this;
        }
        Activity activity = (Activity) (context instanceof Activity ? context : getActivityContext());
        if (mFullPlayer != null) return mFullPlayer;
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        full.setId(FULLSCREEN_ID);
        full.mOriginPlayer = this;
        mFullPlayer = full;
        cloneParams(this, full);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOriginOrientation = activity.getRequestedOrientation();
        if (mLockLand) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (!statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (!actionBar && bar != null) bar.hide();
        GSYVideoManager.instance().setListener(full);
        mHandler.removeCallbacksAndMessages(null);
        if (full.mCurrentState == CURRENT_STATE_PLAYING) full.startTicking();
        full.showAllWidget();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    /** Called on the full-screen copy: removes it and hands the playback back. */
    public boolean backFromFullLayout() {
        GSYBaseVideoPlayer origin = mOriginPlayer;
        if (origin == null) return false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        mHandler.removeCallbacksAndMessages(null);
        Context context = getActivityContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(origin.mOriginOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
            if (bar != null) bar.show();
        }
        origin.mFullPlayer = null;
        mOriginPlayer = null;
        cloneParams(this, origin);
        if (GSYVideoManager.instance().getListener() == this) GSYVideoManager.instance().setListener(origin);
        if (origin.mCurrentState == CURRENT_STATE_PLAYING) origin.startTicking();
        origin.showAllWidget();
        if (origin.mVideoAllCallBack != null) origin.mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, origin);
        return true;
    }

    /** Leaves full screen if a copy is shown in the activity of context. */
    protected boolean backFromFull(Context context) {
        return GSYVideoManager.backFromWindowFull(context);
    }

    /** Copies the playback state and settings from one side of a full-screen switch to the other. */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mOriginUrl = from.mOriginUrl;
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mTitleTextView.setText(from.mTitle);
        to.mCurrentState = from.mCurrentState;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mLockLand = from.mLockLand;
        to.mSeekRatio = from.mSeekRatio;
        to.mRotateViewAuto = from.mRotateViewAuto;
        to.mShowFullAnimation = from.mShowFullAnimation;
        to.mProgressBar.setProgress(from.mProgressBar.getProgress());
        to.mProgressBar.setSecondaryProgress(from.mProgressBar.getSecondaryProgress());
        to.mCurrentTimeTextView.setText(from.mCurrentTimeTextView.getText());
        to.mTotalTimeTextView.setText(from.mTotalTimeTextView.getText());
        to.updateStartButton();
    }
}
