/* Stand-in for the AndFrame framework default refresh layout: a SwipeRefreshLayout with load-more at the list end. */
package com.andframe.impl.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.andframe.api.pager.status.OnLoadMoreListener;
import com.andframe.api.pager.status.OnRefreshListener;
import com.andframe.api.pager.status.RefreshLayoutManager;

public class DefaultRefreshLayoutManager implements RefreshLayoutManager<SwipeRefreshLayout> {

    protected final SwipeRefreshLayout mLayout;
    protected OnLoadMoreListener mLoadMoreListener;
    protected boolean mLoadMoreEnabled;
    protected boolean mLoadingMore;

    public DefaultRefreshLayoutManager(Context context) {
        mLayout = new SwipeRefreshLayout(context);
    }

    @Override
    public SwipeRefreshLayout getLayout() {
        return mLayout;
    }

    @Override
    public void wrap(View content) {
        ViewGroup parent = content.getParent() instanceof ViewGroup ? (ViewGroup) content.getParent() : null;
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(mLayout, index, params);
        }
        mLayout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    RecyclerView.LayoutManager manager = view.getLayoutManager();
                    if (dy > 0 && manager instanceof LinearLayoutManager && manager.getItemCount() > 0
                            && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                        loadMore();
                    }
                }
            });
        } else if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total) {
                        loadMore();
                    }
                }
            });
        }
    }

    /** Asks for the next page when enabled and none is loading. */
    public void loadMore() {
        if (mLoadMoreEnabled && !mLoadingMore && mLoadMoreListener != null && !mLayout.isRefreshing()) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mLayout.setOnRefreshListener(listener == null ? null : listener::onRefresh);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    @Override
    public boolean isRefreshing() {
        return mLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mLayout.setRefreshing(refreshing);
    }

    @Override
    public void finishRefresh(boolean success) {
        mLayout.setRefreshing(false);
    }

    @Override
    public void finishLoadMore(boolean success) {
        mLoadingMore = false;
    }
}
