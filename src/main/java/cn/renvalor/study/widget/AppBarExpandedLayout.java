/*
 * An app bar layout that ignores collapse requests unless allowOnce() was called first. Expand
 * requests always pass.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

@CoordinatorLayout.DefaultBehavior(AppBarLayout.Behavior.class)
public class AppBarExpandedLayout extends AppBarLayout {

    private boolean mAllowOnce = false;

    public AppBarExpandedLayout(Context context) {
        super(context);
    }

    public AppBarExpandedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setExpanded(boolean expanded, boolean animate) {
        // Any call that passes clears mAllowOnce, so each allowOnce() permits at most one
        // collapse.
        if (expanded || mAllowOnce) {
            mAllowOnce = false;
            super.setExpanded(expanded, animate);
        }
    }

    public void allowOnce() {
        mAllowOnce = true;
    }
}
