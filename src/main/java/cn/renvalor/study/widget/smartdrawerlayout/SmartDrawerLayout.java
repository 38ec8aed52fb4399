/*
 * A layout that stacks a full-size content view with an optional drag thumb and floating panel,
 * both slid in from one edge by a shared pixel offset, mSpinner. Construction reads attributes,
 * and onFinishInflate finds the thumb and panel through each child's LayoutParams role. Each
 * layout pass then sizes the panel and derives mMaxDrag in onMeasure, and onLayout places the
 * thumb and panel according to the offset. dispatchTouchEvent starts a drag only when the press
 * lands on the thumb, and it clamps the offset between mMinDrag and mMaxDrag. On release it can
 * animate the offset to the nearer bound, and every offset change requests a new layout pass.
 */
package cn.renvalor.study.widget.smartdrawerlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import cn.renvalor.study.app.R;

public class SmartDrawerLayout extends ViewGroup {

    /**
     * Assigned in onFinishInflate, and null when no child declares that role. Measure, layout and
     * touch code pick these children out by identity comparison.
     */
    protected View mDragThumb = null;
    protected View mFloatPanel = null;

    /**
     * 悬浮层偏移量
     */
    protected int mSpinner = 0;
    /**
     * 悬浮层拉动最小值
     */
    protected int mMinDrag;
    /**
     * 悬浮层拉动最大值，至拉动至该值时会停留，不继续拉动
     */
    protected int mMaxDrag;
    /**
     * 按下时的偏移量，用于拉动时计算新的偏移量
     *
     * @see #mSpinner
     */
    protected int mTouchSpinner = 0;

    /**
     * 当前Touch事件周期中是否正在拉动
     */
    protected boolean mIsBeingDragged;
    /**
     * 第一个触摸事件的坐标，上一个触摸事件的坐标
     */
    protected float mTouchX, mTouchY, mLastTouchX, mLastTouchY;
    /**
     * 按下事件是否被子视图处理
     */
    protected boolean mSuperDispatchTouchEvent;
    /**
     * 滚动阈值-最小的滚动距离，小于该距离不会被判定为滚动操作
     */
    protected int mTouchSlop;
    /**
     * 按下位置所在的组件
     */
    protected DrawerComponent mTouchComponent = DrawerComponent.Default;

    /**
     * 禁用拉动时完整显示的组件
     */
    protected DrawerComponent mFullShowComponent;
    /**
     * 悬浮面板拉动样式
     */
    protected DrawerPanelStyle mPanelStyle = DrawerPanelStyle.Scale;
    /**
     * 悬浮面板所在的边
     */
    protected DrawerFloatGravity mFloatGravity = DrawerFloatGravity.Bottom;
    /**
     * 是否启用回弹
     */
    protected boolean mEnableRebound;
    /**
     * Duration in milliseconds of each animSpinner run; an attribute read in initView can override
     * it.
     */
    protected int mReboundDuration = 250;
    /**
     * Used by the one-argument animSpinner, which rebound on release goes through.
     */
    protected Interpolator mReboundInterpolator;
    /**
     * The animation currently driving mSpinner, or null once it ends or is cancelled, because
     * reboundAnimatorEndListener clears it.
     */
    protected ValueAnimator reboundAnimator;
    /**
     * 是否启用拉动
     */
    protected boolean mEnableDrawer = true;
    /**
     * Set when a bound comes from an XML attribute or a setter. While mMaxDragSeted is false,
     * onMeasure recomputes mMaxDrag on every pass.
     */
    protected boolean mMinDragSeted = false;
    protected boolean mMaxDragSeted = false;

    /**
     * Every constructor funnels into initView; this one passes null attributes, so all fields keep
     * their initializers.
     */
    public SmartDrawerLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public SmartDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SmartDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public SmartDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Each attribute getter below takes the field's current value as its default, so an attribute
     * absent from XML leaves the field initializer in place, for example 250 ms for the rebound.
     */
    protected void initView(Context context, AttributeSet attrs) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mReboundInterpolator = new ViscousFluidInterpolator();

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartDrawerLayout);

        mMaxDrag = ta.getDimensionPixelOffset(3, mMaxDrag);
        mMinDrag = ta.getDimensionPixelOffset(5, mMinDrag);
        mSpinner = ta.getDimensionPixelOffset(8, mSpinner);

        // hasValue tells an explicit value apart from the default. An explicit 0 therefore still
        // counts as set and stops onMeasure from deriving the maximum.
        mMaxDragSeted = ta.hasValue(3);
        mMinDragSeted = ta.hasValue(5);

        mEnableRebound = ta.getBoolean(1, mEnableRebound);
        mReboundDuration = ta.getInt(7, mReboundDuration);

        // The integer attribute is used directly as an ordinal, so its values must stay within and
        // follow the enum's declaration order; for example 3 selects Bottom.
        mFloatGravity = DrawerFloatGravity.values()[
                ta.getInt(2, mFloatGravity.ordinal())];
        mPanelStyle = DrawerPanelStyle.values()[
                ta.getInt(0, mPanelStyle.ordinal())];

        // Releases the TypedArray, so no attribute can be read after this line.
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Scans only while a role is still unfilled. If two children claim the same role, the
        // later child wins. The cast holds because the LayoutParams factories below give every
        // child this layout's own LayoutParams type.
        if (mDragThumb == null || mFloatPanel == null) {
            int size = getChildCount();
            for (int i = 0; i < size; i++) {
                View view = getChildAt(i);
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

                if (layoutParams.drawerComponent == DrawerComponent.DragThumb) {
                    mDragThumb = view;
                } else if (layoutParams.drawerComponent == DrawerComponent.FloatPanel) {
                    mFloatPanel = view;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own measured size first; the disabled-drawer case and the
        // max-drag fallbacks below read it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Top and Left enter from the start edge. The vertical flag picks height or width as the
        // drag axis everywhere below.
        final boolean isStartAligned = mFloatGravity == DrawerFloatGravity.Top
                || mFloatGravity == DrawerFloatGravity.Left;
        final boolean isSortaVertical = mFloatGravity == DrawerFloatGravity.Top
                || mFloatGravity == DrawerFloatGravity.Bottom;

        // While dragging is disabled the offset is pinned on each measure. With Default it is 0,
        // which keeps the panel off-screen. With FloatPanel it is the full size: for Bottom and a
        // height of 800 the offset is 800, so the panel's top lands at its topMargin.
        if (!mEnableDrawer) {
            if (mFullShowComponent == DrawerComponent.Default) {
                mSpinner = 0;
            } else if (mFullShowComponent == DrawerComponent.FloatPanel) {
                mSpinner = isSortaVertical ? getMeasuredHeight() : getMeasuredWidth();
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) continue;

            ViewGroup.LayoutParams lp = child.getLayoutParams();

            // The thumb is measured against the parent spec without subtracting padding or
            // margins.
            if (child == mDragThumb) {

                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            } else if (child == mFloatPanel) {

                // Scale measures the panel twice. The first pass reads its natural size to learn
                // the maximum, and the second forces the drag-axis size to equal the offset, so an
                // offset of 120 yields a panel 120 px tall.
                if (mPanelStyle == DrawerPanelStyle.Scale) {
                    if (isSortaVertical) {
                        //未设置最大值时，以面板自身高度作为拉动最大值
                        if (!mMaxDragSeted) {
                            child.measure(
                                    getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.AT_MOST));
                            mMaxDrag = child.getMeasuredHeight();
                        }
                        //面板高度随偏移量变化
                        child.measure(
                                getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                                MeasureSpec.makeMeasureSpec(mSpinner, MeasureSpec.EXACTLY));
                    } else {
                        //未设置最大值时，以面板自身宽度作为拉动最大值
                        if (!mMaxDragSeted) {
                            child.measure(
                                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.AT_MOST),
                                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
                            mMaxDrag = child.getMeasuredWidth();
                        }
                        //面板宽度随偏移量变化
                        child.measure(
                                MeasureSpec.makeMeasureSpec(mSpinner, MeasureSpec.EXACTLY),
                                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
                    }
                } else {
                    // In Translate style the panel keeps its natural size, and only its position
                    // follows the offset in onLayout.
                    child.measure(
                            getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                            getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
                    if (!mMaxDragSeted) {
                        mMaxDrag = isSortaVertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
                    }
                }
            } else {

                // The content view is measured with its margins and with no padding deducted.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }

        // Fallback for when the panel gave no size or there is no panel: the drag may span this
        // layout's full drag-axis size.
        if (mMaxDrag == 0 && !mMaxDragSeted) {
            mMaxDrag = isSortaVertical ? getMeasuredHeight() : getMeasuredWidth();
        }

        // Caps the maximum so the thumb stays inside this layout. Take Bottom with height 800, a
        // thumb 60 tall, topMargin 10 and bottomMargin 0: the cap is 730, and at offset 730
        // onLayout puts the thumb's top at 10.
        if (mDragThumb != null && !mMaxDragSeted && mDragThumb.getVisibility() == VISIBLE) {
            LayoutParams lp = (LayoutParams) mDragThumb.getLayoutParams();
            if (isSortaVertical) {
                int maxDrag = getMeasuredHeight() - mDragThumb.getMeasuredHeight()
                        - (isStartAligned ? lp.bottomMargin : lp.topMargin);
                mMaxDrag = Math.min(mMaxDrag, maxDrag);
            } else {
                int maxDrag = getMeasuredWidth() - mDragThumb.getMeasuredWidth()
                        - (isStartAligned ? lp.rightMargin : lp.leftMargin);
                mMaxDrag = Math.min(mMaxDrag, maxDrag);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) continue;

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (child == mDragThumb) {
                // Start-edge gravities push the thumb away from its margin by the offset. End-edge
                // gravities anchor it to the far edge and pull it inward by the offset.
                int childLeft = lp.leftMargin, childTop = lp.topMargin;
                switch (mFloatGravity) {
                    case Left:
                        childLeft += mSpinner;
                        break;
                    case Top:
                        childTop += mSpinner;
                        break;
                    case Right:
                        childLeft = getMeasuredWidth() - lp.rightMargin - child.getMeasuredWidth() - mSpinner;
                        break;
                    case Bottom:
                        childTop = getMeasuredHeight() - lp.bottomMargin - child.getMeasuredHeight() - mSpinner;
                        break;
                }
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            } else if (child == mFloatPanel) {

                // The panel is placed so the offset equals how much of it shows. For Bottom with
                // height 800 and offset 200, the top is 600 plus topMargin. For Left with offset
                // 0, the right edge sits at the left margin, fully off-screen.
                int childLeft = lp.leftMargin, childTop = lp.topMargin;

                switch (mFloatGravity) {
                    case Left:
                        childLeft += mSpinner - child.getMeasuredWidth() - lp.rightMargin;
                        break;
                    case Top:
                        childTop += mSpinner - child.getMeasuredHeight() - lp.bottomMargin;
                        break;
                    case Right:
                        childLeft = getMeasuredWidth() - mSpinner + lp.leftMargin;
                        break;
                    case Bottom:
                        childTop = getMeasuredHeight() - mSpinner + lp.topMargin;
                        break;
                }

                child.layout(
                        childLeft,
                        childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            } else {

                // Only the content view honours this layout's padding; the thumb and panel use
                // margins alone.
                int childLeft = paddingLeft + lp.leftMargin;
                int childTop = paddingTop + lp.topMargin;

                child.layout(
                        childLeft,
                        childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Overriding dispatch instead of intercept lets this view see every event, including those a
     * child already consumes. It steers the gesture itself by choosing when children receive
     * events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final int action = ev.getActionMasked();
        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // The lifting pointer is left out of the focal point, and div shrinks to match. With
        // fingers at x 100 and 300, lifting the one at 300 gives x = 100 on that event, not 200.
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float x = sumX / div;
        final float y = sumY / div;

        if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) && mIsBeingDragged) {
            /*
             * 手指数量变化时焦点会跳变，将X、Y方向的变化量补偿到起始坐标
             */
            mTouchX += x - mLastTouchX;
            mTouchY += y - mLastTouchY;
        }
        // Recorded on every event after the compensation above, so the next finger-count change
        // measures its jump from this point.
        mLastTouchX = x;
        mLastTouchY = y;

        switch (action) {
            // Returning true keeps the rest of the gesture coming to this view even if no child
            // wants the down. The child's answer is stored so it can be cancelled later.
            case MotionEvent.ACTION_DOWN: {

                mTouchX = x;
                mTouchY = y;
                /*
                 * 记录按下时的偏移量
                 */
                mTouchSpinner = mSpinner;

                // Must run on the down, because a drag may only start when mTouchComponent is
                // DragThumb.
                confirmTouchComponent(ev);

                mSuperDispatchTouchEvent = superDispatchTouchEvent(ev);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {

                // These are total displacements since the start point, not per-event deltas, so
                // the offset is always the press-time offset plus this displacement.
                float dx = x - mTouchX;
                float dy = y - mTouchY;

                // A drag can begin only once per gesture, only from the thumb, and only while
                // enabled.
                if (!mIsBeingDragged
                        && mTouchComponent == DrawerComponent.DragThumb
                        && mEnableDrawer) {
                    if (mFloatGravity == DrawerFloatGravity.Left
                            || mFloatGravity == DrawerFloatGravity.Right) {
                        // The movement along the drag axis must reach the slop and exceed the
                        // cross-axis movement.
                        if (Math.abs(dx) >= mTouchSlop && Math.abs(dy) < Math.abs(dx)) {
                            // The start point is reset to one slop behind the current point, so
                            // the drag begins with a displacement of exactly the slop. With slop
                            // 16 and x moving from 100 to 120, mTouchX becomes 104 and dx becomes
                            // 16.
                            mTouchX = x + (dx > 0 ? -mTouchSlop : mTouchSlop);
                            dx = x - mTouchX;
                            mIsBeingDragged = true;
                        }
                    } else {
                        if (Math.abs(dy) >= mTouchSlop && Math.abs(dx) < Math.abs(dy)) {
                            mTouchY = y + (dy > 0 ? -mTouchSlop : mTouchSlop);
                            dy = y - mTouchY;
                            mIsBeingDragged = true;
                        }
                    }
                    // The event is changed in place to a cancel and sent to the children that took
                    // the down, so they drop their pressed state.
                    if (mSuperDispatchTouchEvent && mIsBeingDragged) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        superDispatchTouchEvent(ev);
                    }
                    if (mIsBeingDragged) {
                        // A rebound still running would overwrite the spinner during the drag, so
                        // it stops here and the drag goes on from where it left the spinner.
                        if (reboundAnimator != null) {
                            reboundAnimator.cancel();
                            mTouchSpinner = mSpinner;
                        }
                        // Keeps ancestor views from intercepting the rest of this gesture.
                        ViewParent parent = getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                if (mIsBeingDragged) {
                    // Gravities on the far side invert the sign, since moving toward that edge
                    // shrinks the offset. With Bottom and a press-time offset of 0, moving up 50
                    // px (dy = -50) requests an offset of 50.
                    if (mFloatGravity == DrawerFloatGravity.Right) {
                        moveSpinnerInfinitely(mTouchSpinner - (int) dx);
                    } else if (mFloatGravity == DrawerFloatGravity.Left) {
                        moveSpinnerInfinitely(mTouchSpinner + (int) dx);
                    } else if (mFloatGravity == DrawerFloatGravity.Bottom) {
                        moveSpinnerInfinitely(mTouchSpinner - (int) dy);
                    } else if (mFloatGravity == DrawerFloatGravity.Top) {
                        moveSpinnerInfinitely(mTouchSpinner + (int) dy);
                    }

                    return true;
                } else {

                    // Until a drag starts, children receive moves normally.
                    return superDispatchTouchEvent(ev);
                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                // Snapping runs only if this gesture actually dragged. The flag is then reset, and
                // children still receive the up or cancel.
                if (mIsBeingDragged && mEnableRebound) {
                    overSpinner();
                }
                mIsBeingDragged = false;

                return superDispatchTouchEvent(ev);
            }
            default: {
                return superDispatchTouchEvent(ev);
            }
        }
    }

    protected boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected ValueAnimator animSpinner(int endSpinner) {
        return animSpinner(endSpinner, mReboundInterpolator);
    }

    /**
     * Does nothing and returns the current animator, possibly null, when the offset already equals
     * the target. Cancelling the old animator runs its end listener, which nulls the field before
     * the new animator is assigned.
     */
    protected ValueAnimator animSpinner(int endSpinner, Interpolator interpolator) {
        if (mSpinner != endSpinner) {
            if (reboundAnimator != null) {
                reboundAnimator.cancel();
            }
            reboundAnimator = ValueAnimator.ofInt(mSpinner, endSpinner);
            reboundAnimator.setDuration(mReboundDuration);
            reboundAnimator.setInterpolator(interpolator);
            reboundAnimator.addUpdateListener(reboundUpdateListener);
            reboundAnimator.addListener(reboundAnimatorEndListener);
            reboundAnimator.start();
        }
        return reboundAnimator;
    }

    /**
     * Snaps to whichever bound is nearer, using integer midpoint division. With bounds 0 and 300
     * the midpoint is 150, so 149 animates to 0 and 150 animates to 300. An offset already at a
     * bound does not animate.
     */
    protected void overSpinner() {

        if (mSpinner != mMinDrag && mSpinner != mMaxDrag) {
            if (mSpinner < (mMaxDrag + mMinDrag) / 2) {
                animSpinner(mMinDrag);
            } else {
                animSpinner(mMaxDrag);
            }
        }
    }

    /**
     * Clamps the requested offset into [mMinDrag, mMaxDrag]; with max 300, a request of 350
     * becomes 300.
     */
    protected void moveSpinnerInfinitely(int spinner) {
        spinner = Math.min(mMaxDrag, Math.max(spinner, mMinDrag));
        moveSpinner(spinner);
    }

    /**
     * Requests a layout only when the value changes. The following onMeasure and onLayout read
     * mSpinner to resize and reposition the panel and thumb.
     */
    protected void moveSpinner(int spinner) {

        if (mSpinner != spinner) {
            mSpinner = spinner;
            if (mFloatPanel != null) {
                mFloatPanel.requestLayout();
            }
        }
    }

    /**
     * Children are checked from last to first, so the one drawn on top wins, and the first hit
     * ends the search. A hit on any other child, or no hit at all, leaves Default. The test uses
     * pointer index 0, the only pointer on a down.
     */
    protected void confirmTouchComponent(MotionEvent ev) {
        mTouchComponent = DrawerComponent.Default;
        int size = getChildCount();
        PointF pointF = new PointF();
        for (int i = size; i > 0; i--) {
            View child = getChildAt(i - 1);
            if (ScrollBoundaryUtil.isTransformedTouchPointInView(
                    this, child, ev.getX(), ev.getY(), pointF)) {
                if (child == mDragThumb) {
                    mTouchComponent = DrawerComponent.DragThumb;
                } else if (child == mFloatPanel) {
                    mTouchComponent = DrawerComponent.FloatPanel;
                }
                break;
            }
        }
    }

    /**
     * These factories make sure every child carries this class's LayoutParams, which
     * onFinishInflate and onLayout cast to. Children added without parameters get MATCH_PARENT in
     * both directions.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SmartDrawerLayout.LayoutParams;

    }

    @Override
    protected SmartDrawerLayout.LayoutParams generateDefaultLayoutParams() {
        return new SmartDrawerLayout.LayoutParams(SmartDrawerLayout.LayoutParams.MATCH_PARENT,
                SmartDrawerLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected SmartDrawerLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new SmartDrawerLayout.LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new SmartDrawerLayout.LayoutParams(p);
    }

    @Override
    public SmartDrawerLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SmartDrawerLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Adds the role that marks a child as the content view, the thumb or the floating panel.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public DrawerComponent drawerComponent = DrawerComponent.Default;

        public LayoutParams(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
            final TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.SmartDrawerLayout_Layout);
            // The role changes only when the attribute is present. Its integer indexes
            // DrawerComponent's declaration order.
            if (ta.hasValue(0)) {
                drawerComponent = DrawerComponent.values()[
                        ta.getInt(0, DrawerComponent.Default.ordinal())];
            }
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {

            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

    /**
     * Each animation frame passes its value through moveSpinner, which applies no clamping and
     * triggers a layout.
     */
    protected ValueAnimator.AnimatorUpdateListener reboundUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            moveSpinner((Integer) animation.getAnimatedValue());
        }
    };

    /**
     * Animator calls onAnimationEnd after a cancel as well, so the field is cleared either way.
     */
    protected Animator.AnimatorListener reboundAnimatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            reboundAnimator = null;
        }
    };

    /**
     * Marks the bound as explicit so onMeasure no longer derives it. Nothing here requests a
     * layout, so the value is first used at the next measure or drag.
     */
    public void setMinDrag(int minDrag) {
        mMinDrag = minDrag;
        mMinDragSeted = true;
    }

    public void setMaxDrag(int maxDrag) {
        mMaxDrag = maxDrag;
        mMaxDragSeted = true;
    }

    /**
     * Enabling makes both the thumb and the panel visible again. Passing false only blocks new
     * drags; it neither hides views nor moves the offset.
     */
    public void setEnableDrawer(boolean enable) {
        mEnableDrawer = enable;

        if (enable && mDragThumb != null) mDragThumb.setVisibility(VISIBLE);
        if (enable && mFloatPanel != null) mFloatPanel.setVisibility(VISIBLE);
    }

    /**
     * 禁用拉动效果，只显示主视图(隐藏DragThumb与FloatPanel类型组件)
     */
    public void disableDrawerWithShowContent() {
        // The offset resets at once; onMeasure also keeps pinning it to 0 while Default is the
        // full-show component.
        mEnableDrawer = false;
        mFullShowComponent = DrawerComponent.Default;
        mSpinner = 0;

        if (mDragThumb != null) mDragThumb.setVisibility(GONE);
        if (mFloatPanel != null) mFloatPanel.setVisibility(GONE);
    }

    /**
     * 禁用拉动效果，完整显示FloatPanel类型组件(隐藏DragThumb类型组件)
     */
    public void disableDrawerWithShowPanel() {
        // The offset is left alone here; onMeasure sets it to the full drag-axis size on the next
        // measure.
        mEnableDrawer = false;
        mFullShowComponent = DrawerComponent.FloatPanel;

        if (mDragThumb != null) mDragThumb.setVisibility(GONE);
        if (mFloatPanel != null) mFloatPanel.setVisibility(VISIBLE);
    }

    /**
     * The new gravity is read by onMeasure, onLayout and touch handling; this method itself
     * requests no layout.
     */
    public void setFloatGravity(DrawerFloatGravity floatGravity) {
        mFloatGravity = floatGravity;
    }

    public void setPanelStyle(DrawerPanelStyle style) {
        mPanelStyle = style;
    }
}
