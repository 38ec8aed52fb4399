/*
 * Draws a pull-to-refresh header for the SmartRefresh layout on the canvas. onMoving stores the
 * pull fraction, and onStartAnimator runs a looping animator whose value becomes the flight phase.
 * stop runs from onFinish, on detach and before each restart; it cancels the animator and resets
 * the phase to -1. onDraw reads both fields every frame and draws the pulled pose while the phase
 * is negative, and the flying pose otherwise.
 */
package cn.renvalor.study.widget.taurus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Refresh header with a small plane over the clouds. Pulling lifts the clouds and brings the plane
 * in from the left; while refreshing the plane flies across again and again, rocking a little,
 * past wind streaks. The sky takes the layout's primary colour (setPrimaryColors), the plane and
 * clouds its second one.
 */
public class TaurusHeader extends View implements RefreshHeader {

    private static final int HEIGHT_DP = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPlane = new Path();
    private final float mDensity;
    private int mSkyColor = 0xFF11BBFF;
    private int mColor = 0xFFFFFFFF;
    private float mPercent;
    /**
     * -1 means not flying; from 0 to 1 it is the phase of the current 1.5 s crossing, and onDraw
     * tests it with >= 0.
     */
    private float mFlight = -1;
    private ValueAnimator mAnimator;

    public TaurusHeader(Context context) {
        this(context, null);
    }

    public TaurusHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        float d = mDensity;
        // nose to the right, drawn around (0, 0)
        mPlane.moveTo(18 * d, 0);
        mPlane.lineTo(-14 * d, -3 * d);
        mPlane.lineTo(-18 * d, -10 * d);
        mPlane.lineTo(-20 * d, -10 * d);
        mPlane.lineTo(-17 * d, 1 * d);
        mPlane.lineTo(-2 * d, 2 * d);
        mPlane.lineTo(-10 * d, 14 * d);
        mPlane.lineTo(-5 * d, 14 * d);
        mPlane.lineTo(8 * d, 3 * d);
        mPlane.close();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact height is used; any other mode gets 100 dp, for example 300 px at density
        // 3, even past an AT_MOST limit.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (HEIGHT_DP * mDensity);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mSkyColor = colors[0];
        }
        if (colors.length > 1) {
            mColor = colors[1];
        }
        invalidate();
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        mPercent = percent;
        invalidate();
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        // Cancels any earlier animator first so that two never run and write mFlight at once.
        stop();
        mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mFlight = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        stop();
        return 200;
    }

    private void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mFlight = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Every use below clamps p to 1 again, so the pose stops changing once the pull reaches
        // the full header height.
        float p = Math.min(mPercent, 1.5f);
        canvas.drawColor(mSkyColor);
        mPaint.setColor(mColor);
        // wind streaks while flying
        if (mFlight >= 0) {
            mPaint.setStrokeWidth(mDensity);
            for (int i = 0; i < 3; i++) {
                // Doubling the phase makes each streak cross twice per loop, and i/3 spaces the
                // three streaks a third of a cycle apart. x falls from w, just off the right edge,
                // to -w/3, where the line of length w/3 has fully left. At phase 0.25 with i = 1:
                // (0.5 + 0.333) % 1 = 0.833, so x = w - 1.111w = -0.111w.
                float x = w - ((mFlight * 2 + i / 3f) % 1f) * (w + w / 3f);
                float y = h * (0.2f + 0.15f * i);
                // Set after setColor, which resets the alpha; the plane below needs it back at
                // 255.
                mPaint.setAlpha(120);
                canvas.drawLine(x, y, x + w / 3f, y, mPaint);
            }
            mPaint.setAlpha(255);
        }
        // the plane: comes in with the pull, crosses the view while refreshing
        float x = mFlight >= 0 ? -w * 0.1f + mFlight * w * 1.2f : w * 0.5f * Math.min(p, 1f);
        float y = h * 0.45f + (mFlight >= 0 ? (float) Math.sin(mFlight * Math.PI * 4) * 4 * mDensity : 0);
        canvas.save();
        canvas.translate(x, y);
        // When flying, the plane rocks up to 5 degrees in step with its bob; when pulled, it
        // starts tilted -10 degrees with the nose up and levels out at full pull.
        canvas.rotate(mFlight >= 0 ? (float) Math.sin(mFlight * Math.PI * 4) * 5 : -10 * (1 - Math.min(p, 1f)));
        canvas.drawPath(mPlane, mPaint);
        canvas.restore();
        // clouds along the bottom, rising as the pull goes on
        float rise = h * 0.15f * Math.min(p, 1f);
        mPaint.setAlpha(200);
        for (int i = 0; i < 5; i++) {
            // Centres sit in the middle of five equal fifths and start 8 dp below the bottom edge;
            // odd ones sit 6 dp higher.
            float cx = w * (i + 0.5f) / 5f, cy = h + 8 * mDensity - rise - (i % 2) * 6 * mDensity;
            float r = (18 + (i % 3) * 6) * mDensity;
            canvas.drawCircle(cx - r * 0.6f, cy, r * 0.7f, mPaint);
            canvas.drawCircle(cx, cy - r * 0.3f, r, mPaint);
            canvas.drawCircle(cx + r * 0.7f, cy, r * 0.65f, mPaint);
        }
        mPaint.setAlpha(255);
    }
}
