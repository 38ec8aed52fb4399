/* Stand-in for the AndFrame framework AfItemsFragment: a paged list loaded off the UI thread into an adapter. */
package com.andframe.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andframe.adapter.AfListAdapter;
import com.andframe.annotation.mark.MarkCache;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.items.ItemsPager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.pager.AfItemsHelper;
import com.andframe.impl.pager.AfStatusHelper;
import com.andframe.model.Page;

import java.util.List;

/**
 * A status fragment over a List<T> that hands most work to its AfItemsHelper. The helper finds the
 * items view and binds it to an adapter built from newItemViewer and the view-type hooks. It also
 * handles clicks, refresh, loading more and cache keys. findViewById falls back to the header and
 * footer views the helper holds, a list that is cleared before each view creation.
 */
public class AfItemsFragment<T> extends AfStatusFragment<List<T>> implements ItemsPager<T> {

    protected ItemsViewerAdapter<T> mAdapter;
    protected ItemsViewer mItemsViewer;

    @Override
    protected AfStatusHelper<List<T>> newHelper() {
        return new AfItemsHelper<>(this);
    }

    protected AfItemsHelper<T> itemsHelper() {
        return (AfItemsHelper<T>) mHelper;
    }

    @Override
    public void onViewCreated() {
        mItemsViewer = newItemsViewer();
        itemsHelper().getHeaderFooters().clear();
        itemsHelper().onViewCreated(mRootView, mItemsViewer);
    }

    @Override
    public <V extends View> V findViewById(int id) {
        V view = super.findViewById(id);
        List<View> detached = itemsHelper().getHeaderFooters();
        for (int i = 0; view == null && i < detached.size(); i++) {
            view = detached.get(i).findViewById(id);
        }
        return view;
    }

    /** The items view of the layout: the first RecyclerView, ListView or GridView. */
    protected ItemsViewer newItemsViewer() {
        return itemsHelper().findItemsViewer(mRootView);
    }

    @Override
    public List<T> onTaskLoadList(Paging paging) throws Exception {
        return new java.util.ArrayList<>();
    }

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        return null;
    }

    @Override
    public ItemsViewerAdapter<T> newAdapter(Context context, List<T> list) {
        return new AfListAdapter<T>(list) {
            @Override
            public ItemViewer<T> newItemViewer(int viewType) {
                return AfItemsFragment.this.newItemViewer(viewType);
            }

            @Override
            public int getItemViewType(int position) {
                return AfItemsFragment.this.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return AfItemsFragment.this.getViewTypeCount();
            }
        };
    }

    @Override
    public ItemsViewerAdapter<T> getItemsAdapter() {
        return mAdapter;
    }

    @Override
    public void setItemsAdapter(ItemsViewerAdapter<T> adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemsHelper().onItemClick(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return itemsHelper().onItemLongClick(position);
    }

    @Override
    public void onItemClick(T model, int index) {
    }

    @Override
    public boolean onItemLongClick(T model, int index) {
        return false;
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        viewer.setAdapter(adapter);
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<T> animated) {
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<T> list) {
        itemsHelper().onTaskLoadedRefresh(task, list);
    }

    @Override
    public void onTaskLoadedMore(TaskWithPaging task, List<T> list) {
        itemsHelper().onTaskLoadedMore(task, list);
    }

    @Override
    public boolean setMoreShow(TaskWithPaging task, List<T> list) {
        return itemsHelper().setMoreShow(task, list);
    }

    @Override
    public Paging newPaging(int size, int start) {
        return new Page(size, start);
    }

    @Override
    public String getCacheKey(MarkCache cache) {
        return itemsHelper().getCacheKey(cache);
    }

    @Override
    public void onLoadMore() {
        itemsHelper().onLoadMore();
    }
}
