/* Stand-in for the AndFrame framework load-more callback, written from its callers. */
package com.andframe.api.pager.status;

public interface OnLoadMoreListener {
    boolean onLoadMore();
}
