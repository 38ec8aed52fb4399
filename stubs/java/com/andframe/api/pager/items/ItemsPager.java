/* Stand-in for the AndFrame framework contract of pagers that load a paged list into an adapter. */
package com.andframe.api.pager.items;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andframe.annotation.mark.MarkCache;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.StatusPager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;

import java.util.List;

public interface ItemsPager<T> extends StatusPager<List<T>>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    List<T> onTaskLoadList(Paging paging) throws Exception;

    ItemViewer<T> newItemViewer(int viewType);

    ItemsViewerAdapter<T> newAdapter(Context context, List<T> list);

    int getItemViewType(int position);

    int getViewTypeCount();

    void onItemClick(T model, int index);

    boolean onItemLongClick(T model, int index);

    void bindAdapter(ItemsViewer viewer, ListAdapter adapter);

    void initItemsAnimated(AnimatedAdapter<T> animated);

    void onTaskLoadedRefresh(TaskWithPaging task, List<T> list);

    void onTaskLoadedMore(TaskWithPaging task, List<T> list);

    boolean setMoreShow(TaskWithPaging task, List<T> list);

    Paging newPaging(int size, int start);

    String getCacheKey(MarkCache cache);

    void onLoadMore();

    ItemsViewerAdapter<T> getItemsAdapter();

    void setItemsAdapter(ItemsViewerAdapter<T> adapter);
}
