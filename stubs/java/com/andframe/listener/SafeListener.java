// Stands in for the AndFrame framework (com.andframe): a click listener that swallows exceptions and can debounce.
package com.andframe.listener;

import android.os.SystemClock;
import android.view.View;

import com.andframe.exception.AfExceptionHandler;

public class SafeListener implements View.OnClickListener {

    protected final View.OnClickListener mListener;
    protected final long mInterval;
    private long mLastClick = -1;

    public SafeListener(View.OnClickListener listener) {
        this(listener, 0);
    }

    /** Clicks within intervalTime ms of the last one are dropped; 0 keeps every click. */
    public SafeListener(View.OnClickListener listener, long intervalTime) {
        mListener = listener;
        mInterval = intervalTime;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mInterval > 0 && mLastClick >= 0 && now - mLastClick < mInterval) return;
        mLastClick = now;
        try {
            if (mListener != null) mListener.onClick(v);
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, "SafeListener.onClick");
        }
    }
}
