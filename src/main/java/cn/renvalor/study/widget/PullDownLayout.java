package cn.renvalor.study.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that can be pulled down while its scrolling child (setPullDownable) is at its top. The
 * pull moves at half the finger's speed, up to a third of this layout's height, and goes back when
 * let go. The listener sees every step; unless it returns true (it moved things itself), the
 * scrolling child is moved down by the offset.
 */
public class PullDownLayout extends FrameLayout {

    public interface OnPullDownListener {
        /** fraction = offset / maxHeight. True if the listener moved the views itself. */
        boolean onPulling(float fraction, int offset, int maxHeight);

        /** The finger left at this offset. True if the listener brings the views back itself. */
        boolean onRelease(float fraction, int offset, int maxHeight);
    }

    private final int mTouchSlop;
    private View mPullDownable;
    private OnPullDownListener mListener;
    private float mDownX, mDownY;
    private int mOffset;
    private ValueAnimator mAnimator;

    public PullDownLayout(Context context) {
        this(context, null);
    }

    public PullDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullDownable(View view) {
        mPullDownable = view;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mListener = listener;
    }

    private int maxHeight() {
        return Math.max(getHeight() / 3, 1);
    }

    private boolean atTop() {
        return mPullDownable == null || !mPullDownable.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownY -= mOffset * 2;
                return mOffset > 0;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                return dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && atTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                pullTo((int) Math.min(maxHeight(), Math.max(0, (ev.getY() - mDownY) / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void pullTo(int offset) {
        mOffset = offset;
        int max = maxHeight();
        boolean handled = mListener != null && mListener.onPulling(offset * 1f / max, offset, max);
        if (!handled && mPullDownable != null) {
            mPullDownable.setTranslationY(offset);
        }
    }

    private void release() {
        int max = maxHeight();
        if (mOffset == 0 || (mListener != null && mListener.onRelease(mOffset * 1f / max, mOffset, max))) {
            mOffset = 0;
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, 0).setDuration(300);
        mAnimator.addUpdateListener(a -> pullTo((int) a.getAnimatedValue()));
        mAnimator.start();
    }
}
