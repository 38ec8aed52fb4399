/*
 * Puts a pager's content view inside a SmartRefreshLayout and adapts the framework's refresh and
 * load-more listeners to the library's callbacks. A listener that returns false makes the spinner
 * close at once as failed. The mSilentRefresh flag is shared between setRefreshing and the wrapped
 * refresh callback, so a spinner shown from code does not also call the pager's listener.
 */
package com.valnora.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.api.pager.status.OnLoadMoreListener;
import com.andframe.api.pager.status.OnRefreshListener;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The pull-to-refresh of the com.valnora pagers, on a SmartRefreshLayout: pull down to refresh,
 * pull up to load more (when enabled).
 */
public class ApRefreshLayoutManager implements RefreshLayoutManager<SmartRefreshLayout> {

    protected final SmartRefreshLayout mLayout;
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    /**
     * Set just before a code-started autoRefresh; the next refresh callback clears it and returns
     * without calling the pager's listener.
     */
    private boolean mSilentRefresh;

    public ApRefreshLayoutManager(Context context) {
        mLayout = new SmartRefreshLayout(context);
        // Load more stays off until setLoadMoreEnabled(true) is called.
        mLayout.setEnableLoadMore(false);
    }

    @Override
    public SmartRefreshLayout getLayout() {
        return mLayout;
    }

    @Override
    public void wrap(View content) {
        // The layout takes the content's place at the same index with the same layout params. The
        // content must leave its old parent first, because a view can have only one parent. With
        // no parent, the content is only added to the layout.
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(mLayout, index, params);
        }
        mLayout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A listener that returns false has started nothing, so the spinner goes back at once. */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener == null ? null : layout -> {
            // This callback comes from setRefreshing(true). Clearing the flag here lets the next
            // user pull reach the listener.
            if (mSilentRefresh) {
                mSilentRefresh = false;
                return;
            }
            if (!listener.onRefresh()) layout.finishRefresh(false);
        };
        mLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLayout.setOnLoadMoreListener(listener == null ? null : layout -> {
            if (!listener.onLoadMore()) layout.finishLoadMore(false);
        });
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        mLayout.setEnableLoadMore(enabled);
        // Clears any earlier "no more data" footer state, so load more can fire again once it is
        // re-enabled.
        mLayout.setNoMoreData(false);
    }

    @Override
    public boolean isRefreshing() {
        return mLayout.isRefreshing();
    }

    /** Shows or hides the spinner alone: the refresh listener is not called from here. */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            mSilentRefresh = true;
            // If autoRefresh does not start a refresh, no callback will clear the flag, so it is
            // cleared here.
            if (!mLayout.autoRefresh()) mSilentRefresh = false;
        } else {
            mSilentRefresh = false;
            mLayout.finishRefresh();
        }
    }

    @Override
    public void finishRefresh(boolean success) {
        // Cleared here as well, so a flag whose callback never fired cannot swallow a later user
        // refresh.
        mSilentRefresh = false;
        mLayout.finishRefresh(success);
    }

    @Override
    public void finishLoadMore(boolean success) {
        mLayout.finishLoadMore(success);
    }
}
