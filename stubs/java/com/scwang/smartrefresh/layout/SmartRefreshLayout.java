// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), written
// from the callers: a ViewGroup around one content view that pulls down to refresh and up to load
// more, with a header above and a footer below the content.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.SmartUtil;

/**
 * mSpinner is how far the content is moved: above 0 the header shows, below 0 the footer. A pull
 * moves it by half the finger distance, up to 2.5 times the header (footer) height. Released past
 * the full height it starts a refresh (load), which lasts until finishRefresh (finishLoadMore).
 * Load more is off until setEnableLoadMore(true); a pull without a listener finishes at once.
 * With load more on, scrolling the content to its end also starts a load, as a pull up would.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static final float DRAG_RATE = 0.5f, MAX_DRAG_RATE = 2.5f;

    protected View mContent;
    protected RefreshHeader mHeader;
    protected RefreshFooter mFooter;
    protected int mSpinner;
    protected int mState = IDLE;
    protected boolean mEnableRefresh = true, mEnableLoadMore, mNoMoreData;
    protected int[] mPrimaryColors;
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected OnMultiPurposeListener mMultiPurposeListener;
    protected ScrollBoundaryDecider mDecider = new ScrollBoundaryDeciderAdapter();

    private final int mTouchSlop;
    private float mDownY;
    private int mDragSign;
    private ValueAnimator mAnimator;
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = () -> {
        if (mEnableLoadMore && !mNoMoreData && mLoadMoreListener != null && mState == IDLE && mDragSign == 0
                && mContent != null && ScrollBoundaryDeciderAdapter.canScroll(mContent, -1)
                && mDecider.canLoadMore(mContent)) {
            startLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This stub always starts with its own one-line text header, unlike SmartRefreshLayout
        // 1.x, whose default header comes from a static creator the app can replace (a
        // BezierRadarHeader when it does not).
        setRefreshHeader(new DefaultInternal(context, true));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header or footer declared in the layout is taken as such.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && child != view(mHeader)) setRefreshHeader((RefreshHeader) child);
            else if (child instanceof RefreshFooter && child != view(mFooter)) setRefreshFooter((RefreshFooter) child);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    // ----- parts and layout

    private View view(RefreshInternal internal) {
        return internal == null ? null : internal.getView();
    }

    /** Finds the content: the first child that is neither header nor footer. */
    private void ensureParts() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount() && mContent == null; i++) {
                View child = getChildAt(i);
                if (child != view(mHeader) && child != view(mFooter)) mContent = child;
            }
        }
    }

    private void replacePart(RefreshInternal old, RefreshInternal part) {
        if (old != null && old.getView().getParent() == this) removeView(old.getView());
        View v = part.getView();
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        LayoutParams lp = v.getLayoutParams();
        addView(v, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mPrimaryColors != null) part.setPrimaryColors(mPrimaryColors);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ensureParts();
        int hPad = getPaddingLeft() + getPaddingRight(), vPad = getPaddingTop() + getPaddingBottom();
        int width = 0, height = 0;
        if (mContent != null) {
            LayoutParams lp = mContent.getLayoutParams();
            mContent.measure(getChildMeasureSpec(widthSpec, hPad, lp.width), getChildMeasureSpec(heightSpec, vPad, lp.height));
            width = mContent.getMeasuredWidth();
            height = mContent.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width + hPad, widthSpec), resolveSize(height + vPad, heightSpec));
        for (View part : new View[]{view(mHeader), view(mFooter)}) {
            if (part == null) continue;
            LayoutParams lp = part.getLayoutParams();
            int hs = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            part.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), hs);
            if (part.getMeasuredHeight() == 0) {
                part.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(SmartUtil.dp2px(60), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop(), bottom = getMeasuredHeight() - getPaddingBottom();
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), top, getPaddingLeft() + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
            bottom = top + mContent.getMeasuredHeight();
        }
        View header = view(mHeader), footer = view(mFooter);
        if (header != null) header.layout(0, top - header.getMeasuredHeight(), getMeasuredWidth(), top);
        if (footer != null) footer.layout(0, bottom, getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        // Translations only: listeners are told on moves, not on every layout.
        if (mContent != null) mContent.setTranslationY(mSpinner);
        if (header != null) header.setTranslationY(Math.max(mSpinner, 0));
        if (footer != null) footer.setTranslationY(Math.min(mSpinner, 0));
    }

    private int headerHeight() {
        View v = view(mHeader);
        return v == null || v.getMeasuredHeight() == 0 ? SmartUtil.dp2px(60) : v.getMeasuredHeight();
    }

    private int footerHeight() {
        View v = view(mFooter);
        return v == null || v.getMeasuredHeight() == 0 ? SmartUtil.dp2px(60) : v.getMeasuredHeight();
    }

    /** Moves content, header and footer to the given spinner and tells the header and listeners. */
    protected void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        if (mContent != null) mContent.setTranslationY(spinner);
        View header = view(mHeader), footer = view(mFooter);
        if (header != null) {
            int hh = headerHeight(), offset = Math.max(spinner, 0), max = (int) (hh * MAX_DRAG_RATE);
            header.setTranslationY(offset);
            mHeader.onMoving(dragging, offset * 1f / hh, offset, hh, max);
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onHeaderMoving(mHeader, dragging, offset * 1f / hh, offset, hh, max - hh);
            }
        }
        if (footer != null) {
            int fh = footerHeight(), offset = Math.max(-spinner, 0);
            footer.setTranslationY(-offset);
            mFooter.onMoving(dragging, offset * 1f / fh, offset, fh, (int) (fh * MAX_DRAG_RATE));
        }
    }

    protected void animateSpinner(int target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(250);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) mAnimator = null;
            }
        });
        mAnimator.start();
    }

    // ----- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mContent == null || !isEnabled()) return super.dispatchTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mDragSign = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mDownY;
                if (mDragSign == 0 && mState == IDLE && mAnimator == null) {
                    if (dy > mTouchSlop && mEnableRefresh && mDecider.canRefresh(mContent)) mDragSign = 1;
                    else if (dy < -mTouchSlop && mEnableLoadMore && mDecider.canLoadMore(mContent)) mDragSign = -1;
                    if (mDragSign != 0) {
                        // The pull takes over: the content gets a cancel and no more of this gesture.
                        mDownY = e.getY();
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                if (mDragSign != 0) {
                    // Here the pull follows half the finger distance in a straight line and stops
                    // hard at 2.5 header heights, unlike the library, which damps the move more
                    // and more past the header height so the spinner only nears that cap.
                    float pulled = Math.max(0, dy * mDragSign) * DRAG_RATE;
                    int max = (int) ((mDragSign > 0 ? headerHeight() : footerHeight()) * MAX_DRAG_RATE);
                    moveSpinner(mDragSign * (int) Math.min(pulled, max), true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragSign != 0) {
                    mDragSign = 0;
                    onReleased();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void onReleased() {
        if (mSpinner >= headerHeight()) {
            startRefresh();
        } else if (-mSpinner >= footerHeight() && !mNoMoreData) {
            startLoadMore();
        } else {
            animateSpinner(0);
        }
    }

    private void startRefresh() {
        mState = REFRESHING;
        animateSpinner(headerHeight());
        mHeader.onStartAnimator(this, headerHeight(), (int) (headerHeight() * MAX_DRAG_RATE));
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        else finishRefresh();
    }

    private void startLoadMore() {
        mState = LOADING;
        animateSpinner(-footerHeight());
        mFooter.onStartAnimator(this, footerHeight(), (int) (footerHeight() * MAX_DRAG_RATE));
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
        else finishLoadMore();
    }

    // ----- RefreshLayout

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        replacePart(mHeader, header);
        mHeader = header;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        replacePart(mFooter, footer);
        mFooter = footer;
        footer.setNoMoreData(mNoMoreData);
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        return setPrimaryColors(colors);
    }

    @Override
    public RefreshLayout setPrimaryColors(int... colors) {
        mPrimaryColors = colors;
        if (mHeader != null) mHeader.setPrimaryColors(colors);
        if (mFooter != null) mFooter.setPrimaryColors(colors);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        // The footer made here is the stub's text footer; the library takes its default footer
        // from a replaceable static creator (a BallPulseFooter when none is set).
        if (enabled && mFooter == null) setRefreshFooter(new DefaultInternal(getContext(), false));
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) mFooter.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mMultiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        mDecider = decider != null ? decider : new ScrollBoundaryDeciderAdapter();
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == REFRESHING) {
            int delay = mHeader.onFinish(this, success);
            postDelayed(() -> {
                mState = IDLE;
                animateSpinner(0);
            }, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == LOADING) {
            int delay = mFooter.onFinish(this, success);
            postDelayed(() -> {
                mState = IDLE;
                animateSpinner(0);
            }, delay);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != IDLE || !mEnableRefresh) return false;
        ensureParts();
        startRefresh();
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return mState == REFRESHING;
    }

    @Override
    public boolean isLoading() {
        return mState == LOADING;
    }

    /** The header and footer used when none is set: one line of text that follows the state. */
    static class DefaultInternal extends TextView implements RefreshHeader, RefreshFooter {
        private final boolean header;
        private boolean noMoreData, busy;

        DefaultInternal(Context context, boolean header) {
            super(context);
            this.header = header;
            setGravity(Gravity.CENTER);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SmartUtil.dp2px(60)));
            onMoving(false, 0, 0, 0, 0);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void setPrimaryColors(int... colors) {
            if (colors.length > 0) setBackgroundColor(colors[0]);
            if (colors.length > 1) setTextColor(colors[1]);
        }

        @Override
        public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
            if (busy) return;
            if (noMoreData) setText("没有更多数据了");
            else if (header) setText(percent >= 1 ? "释放立即刷新" : "下拉刷新");
            else setText(percent >= 1 ? "释放立即加载" : "上拉加载更多");
        }

        @Override
        public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
            busy = true;
            setText(header ? "正在刷新..." : "正在加载...");
        }

        @Override
        public int onFinish(RefreshLayout layout, boolean success) {
            busy = false;
            if (header) setText(success ? "刷新完成" : "刷新失败");
            else setText(success ? "加载完成" : "加载失败");
            return header ? 300 : 0;
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
            onMoving(false, 0, 0, 0, 0);
            return true;
        }
    }
}
