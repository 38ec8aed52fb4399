// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter): a pull
// up (load more) footer, set with RefreshLayout.setRefreshFooter.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Shows or clears the "no more data" state; returns true if the footer shows it. */
    default boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
}
