// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider):
// decides whether the content is at its top (refresh may start) or bottom (load more may start).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
