// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter):
// the default boundary test, overridable per method.
package com.scwang.smartrefresh.layout.impl;

import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;

public class ScrollBoundaryDeciderAdapter implements ScrollBoundaryDecider {

    /** True when neither the view nor any shown descendant can scroll further up. */
    @Override
    public boolean canRefresh(View content) {
        return !canScroll(content, -1);
    }

    /** True when neither the view nor any shown descendant can scroll further down. */
    @Override
    public boolean canLoadMore(View content) {
        return !canScroll(content, 1);
    }

    /** True when the view or any shown descendant can scroll in direction (-1 up, 1 down). */
    public static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
