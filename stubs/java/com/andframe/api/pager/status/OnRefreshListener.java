/* Stand-in for the AndFrame framework refresh callback, written from its callers. */
package com.andframe.api.pager.status;

public interface OnRefreshListener {
    boolean onRefresh();
}
