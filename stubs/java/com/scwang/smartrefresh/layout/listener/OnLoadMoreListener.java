// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnLoadMoreListener).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** Pulled up past the footer: load, then call refreshLayout.finishLoadMore(). */
    void onLoadMore(RefreshLayout refreshLayout);
}
