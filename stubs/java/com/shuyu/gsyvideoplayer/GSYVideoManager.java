// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager): the one playback shared
// by a player view and its full-screen copy. Decoding is a device, so the stand-in plays on a
// clock: the duration is read with MediaMetadataRetriever (60 s when it can't be read), the
// position runs with SystemClock.uptimeMillis while playing, and completion fires at the end.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.HashMap;

/**
 * Passes only prepared, error and completion to the listener; the library's manager also reports
 * buffering, seek-complete, info and video-size events.
 */
public class GSYVideoManager {
    private static final long DEFAULT_DURATION = 60_000;
    private static GSYVideoManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mComplete = this::complete;
    private GSYBaseVideoPlayer mListener;
    private String mUrl;
    private long mDuration;
    private long mPosition;
    private long mStartedAt = -1;
    private int mSerial;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** The player view that gets prepared, completion and error calls. */
    public void setListener(GSYBaseVideoPlayer listener) {
        mListener = listener;
    }

    public GSYBaseVideoPlayer getListener() {
        return mListener;
    }

    /** Opens url off the main thread; the listener then gets onPrepared() or onError(). */
    public void prepare(String url, GSYBaseVideoPlayer listener) {
        release();
        mListener = listener;
        mUrl = url;
        final int serial = ++mSerial;
        if (TextUtils.isEmpty(url)) {
            mHandler.post(() -> { if (serial == mSerial && mListener != null) mListener.onError(); });
            return;
        }
        new Thread(() -> {
            long duration = probeDuration(url);
            mHandler.post(() -> {
                if (serial != mSerial) return;
                mDuration = duration;
                if (mListener != null) mListener.onPrepared();
            });
        }, "gsy-prepare").start();
    }

    private static long probeDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) retriever.setDataSource(url, new HashMap<>());
            else retriever.setDataSource(url.startsWith("file://") ? url.substring(7) : url);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = value == null ? 0 : Long.parseLong(value);
            return duration > 0 ? duration : DEFAULT_DURATION;
        } catch (Exception e) {
            return DEFAULT_DURATION;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void start() {
        if (mStartedAt < 0 && mUrl != null) {
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mComplete);
            mHandler.postDelayed(mComplete, Math.max(0, mDuration - mPosition));
        }
    }

    public void pause() {
        if (mStartedAt >= 0) {
            mPosition = getCurrentPosition();
            mStartedAt = -1;
            mHandler.removeCallbacks(mComplete);
        }
    }

    public boolean isPlaying() {
        return mStartedAt >= 0;
    }

    /**
     * Seeking is instant and clamped to the duration here; the library's player seeks
     * asynchronously and then calls onSeekComplete.
     */
    public void seekTo(long position) {
        boolean playing = isPlaying();
        pause();
        mPosition = Math.max(0, Math.min(position, mDuration));
        if (playing) start();
    }

    public long getCurrentPosition() {
        long position = mPosition + (mStartedAt >= 0 ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return Math.min(position, mDuration);
    }

    public long getDuration() {
        return mDuration;
    }

    private void complete() {
        mPosition = mDuration;
        mStartedAt = -1;
        if (mListener != null) mListener.onAutoCompletion();
    }

    public void release() {
        mSerial++;
        mHandler.removeCallbacks(mComplete);
        mUrl = null;
        mPosition = mDuration = 0;
        mStartedAt = -1;
    }

    /** Leaves full screen in the activity of context; false if no player was full screen there. */
    public static boolean backFromWindowFull(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) return false;
        ViewGroup content = ((Activity) c).findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID);
        return full instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) full).backFromFullLayout();
    }
}
