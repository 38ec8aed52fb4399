// Stand-in for the ExpandableLayout library (package com.zallanex.expandablelayout): a vertical
// layout whose first child is a header that toggles the second child, which opens and closes with
// a height animation and reports each change to an OnExpandListener. Attributes (expDuration) are
// read by name, not through this package's R in src/main/java, whose fixed ids need not match aapt's.
package com.zallanex.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(boolean expanded);
    }

    private int duration = 300;
    private boolean expanded;
    private OnExpandListener listener;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int id = context.getResources().getIdentifier("expDuration", "attr", context.getPackageName());
        if (id != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            duration = a.getInt(0, duration);
            a.recycle();
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int index = indexOfChild(child);
        if (index == 0) {
            child.setOnClickListener(v -> toggle());
        } else if (index == 1 && !expanded) {
            child.setVisibility(GONE);
        }
    }

    private View content() {
        return getChildAt(1);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        View content = content();
        if (expanded || content == null) return;
        expanded = true;
        int target = content.getLayoutParams().height;
        if (target < 0) {
            // wrap or match: measure the content at the layout's width
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        animate(content, 0, target < 0 ? content.getMeasuredHeight() : target, target);
    }

    public void collapse() {
        View content = content();
        if (!expanded || content == null) return;
        expanded = false;
        int height = content.getLayoutParams().height;
        animate(content, content.getHeight(), 0, height);
    }

    /** Animates content's height from..to, then puts its layout height back to restore. */
    private void animate(View content, int from, int to, int restore) {
        if (animator != null) animator.cancel();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.height = from;
        content.setLayoutParams(lp);
        content.setVisibility(VISIBLE);
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            lp.height = (int) a.getAnimatedValue();
            content.setLayoutParams(lp);
        });
        boolean opening = expanded;
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lp.height = restore;
                content.setLayoutParams(lp);
                if (!canceled && !opening) {
                    content.setVisibility(GONE);
                }
            }
        });
        animator.start();
        if (listener != null) {
            listener.onExpand(expanded);
        }
    }
}
