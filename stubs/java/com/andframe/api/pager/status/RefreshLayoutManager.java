/* Stand-in for the AndFrame framework interface RefreshLayoutManager, written from its callers. */
package com.andframe.api.pager.status;

import android.view.View;
import android.view.ViewGroup;

/** A pull-to-refresh layout that sits in the place of a content view. */
public interface RefreshLayoutManager<L extends ViewGroup> {
    L getLayout();

    /** Puts the refresh layout in the place of content (same parent, index and layout params). */
    void wrap(View content);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setLoadMoreEnabled(boolean enabled);

    boolean isRefreshing();

    void setRefreshing(boolean refreshing);

    void finishRefresh(boolean success);

    void finishLoadMore(boolean success);
}
