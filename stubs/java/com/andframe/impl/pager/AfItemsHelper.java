/* Stand-in for the AndFrame framework helper behind the items pagers: items view, adapter, headers, paging and cache. */
package com.andframe.impl.pager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.andframe.AndFrame;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.mark.MarkCache;
import com.andframe.annotation.pager.items.ItemsFooter;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.items.ItemsViewerOnly;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.items.ItemsPager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDispatcher;
import com.andframe.task.AfHandlerTask;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

public class AfItemsHelper<T> extends AfStatusHelper<List<T>> {

    public static final int PAGE_SIZE = 15;
    private static final String KEY_CACHE = "items";

    protected final ItemsPager<T> mItemsPager;
    protected ItemsViewer mItemsViewer;
    protected final List<View> mHeaderFooters = new ArrayList<>();
    protected AfHandlerTask mMoreTask;

    public AfItemsHelper(ItemsPager<T> pager) {
        super(pager);
        mItemsPager = pager;
    }

    public ItemsViewer getItemsViewer() {
        return mItemsViewer;
    }

    protected ItemsViewerAdapter<T> adapter() {
        return mItemsPager.getItemsAdapter();
    }

    /** Views taken out of the layout as list headers and footers (still found by id). */
    public List<View> getHeaderFooters() {
        return mHeaderFooters;
    }

    public boolean isViewerOnly() {
        return annotation(mPager.getClass(), ItemsViewerOnly.class) != null;
    }

    /** The first RecyclerView, ListView or GridView of the layout, wrapped. */
    public ItemsViewer findItemsViewer(View root) {
        for (View view : ViewBinder.findByType(root, View.class, false)) {
            if (view instanceof RecyclerView || view instanceof AbsListView) {
                return ViewBinder.newItemsViewer(view);
            }
        }
        return null;
    }

    /** Sets up the items view and adapter, then does what the status helper does. */
    public void onViewCreated(View root, ItemsViewer viewer) {
        mItemsViewer = viewer;
        if (mItemsViewer != null) {
            // Headers and footers move into the list once onViewCreated is over, so the page's own
            // onViewCreated still finds them in the layout.
            AfDispatcher.dispatch(this::moveHeaderFooters);
            mItemsPager.setItemsAdapter(mItemsPager.newAdapter(mPager.getContext(), new ArrayList<>()));
            ItemsViewerAdapter<T> mAdapter = adapter();
            if (mAdapter instanceof AnimatedAdapter) {
                //noinspection unchecked
                mItemsPager.initItemsAnimated((AnimatedAdapter<T>) mAdapter);
            }
            mItemsPager.bindAdapter(mItemsViewer, mAdapter);
            mItemsViewer.setOnItemClickListener(mItemsPager);
            mItemsViewer.setOnItemLongClickListener(mItemsPager);
        }
        ItemsViewerAdapter<T> mAdapter = adapter();
        List<T> cached = loadCache();
        if (isViewerOnly()) {
            if (cached != null && mAdapter != null) {
                mAdapter.set(cached);
            }
            if (mLoadTaskOnViewCreated && !mModelSet) {
                AfDispatcher.dispatch(mPager::onRefresh);
            }
            return;
        }
        View content = mPager.findContentView();
        if (content == null) {
            content = findAnnotatedContent();
        }
        View items = mItemsViewer == null ? null : mItemsViewer.getItemsView();
        if (content == null) {
            content = items != null ? items : defaultContentView(root);
        }
        mPager.initRefreshAndStatusManager(content, items != null ? items : content);
        RefreshLayoutManager refresh = mPager.getRefreshLayoutManager();
        if (refresh != null) {
            refresh.setLoadMoreEnabled(false);
            refresh.setOnLoadMoreListener(() -> {
                mItemsPager.onLoadMore();
                return true;
            });
        }
        if (cached != null && !cached.isEmpty() && mAdapter != null) {
            mAdapter.set(cached);
            mPager.showContent();
        }
        if (mModelSet) {
            mModelSet = false;
            onPresetModel(mModel);
        } else if (mLoadTaskOnViewCreated) {
            // after the page's onViewCreated, which may still set what the load reads
            AfDispatcher.dispatch(mPager::onRefresh);
        }
    }

    private View findAnnotatedContent() {
        Class<?> type = mPager.getClass();
        com.andframe.annotation.pager.status.StatusContentViewId id = annotation(type, com.andframe.annotation.pager.status.StatusContentViewId.class);
        if (id != null) {
            View view = mPager.findViewById(id.value());
            if (view != null) {
                return view;
            }
        }
        com.andframe.annotation.pager.status.StatusContentViewType viewType = annotation(type, com.andframe.annotation.pager.status.StatusContentViewType.class);
        if (viewType != null && mPager.getView() != null) {
            List<? extends View> list = ViewBinder.findByType(mPager.getView(), viewType.value(), true);
            return list.isEmpty() ? null : list.get(0);
        }
        return null;
    }

    protected void moveHeaderFooters() {
        if (mItemsViewer == null || mPager.isRecycled()) {
            return;
        }
        ItemsHeader header = annotation(mPager.getClass(), ItemsHeader.class);
        ItemsFooter footer = annotation(mPager.getClass(), ItemsFooter.class);
        for (int id : header == null ? new int[0] : header.value()) {
            View view = detach(mPager.findViewById(id));
            if (view != null) {
                mItemsViewer.addHeaderView(view);
            }
        }
        for (int id : footer == null ? new int[0] : footer.value()) {
            View view = detach(mPager.findViewById(id));
            if (view != null) {
                mItemsViewer.addFooterView(view);
            }
        }
    }

    private View detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view != null) {
            com.andframe.impl.viewer.AfViewQuery.DETACHED.add(view);
            mHeaderFooters.add(view);
        }
        return view;
    }

    @Override
    protected void onPresetModel(List<T> model) {
        ItemsViewerAdapter<T> mAdapter = adapter();
        if (mAdapter != null) {
            mAdapter.set(model == null ? new ArrayList<>() : model);
        }
        super.onPresetModel(model);
    }

    public int getHeaderCount() {
        return mItemsViewer == null ? 0 : mItemsViewer.getHeaderViewsCount();
    }

    public void onItemClick(int position) {
        ItemsViewerAdapter<T> mAdapter = adapter();
        int index = position - getHeaderCount();
        T model = mAdapter != null && index >= 0 && index < mAdapter.size() ? mAdapter.get(index) : null;
        mItemsPager.onItemClick(model, index);
    }

    public boolean onItemLongClick(int position) {
        ItemsViewerAdapter<T> mAdapter = adapter();
        int index = position - getHeaderCount();
        T model = mAdapter != null && index >= 0 && index < mAdapter.size() ? mAdapter.get(index) : null;
        return mItemsPager.onItemLongClick(model, index);
    }

    public boolean isSinglePage() {
        return annotation(mPager.getClass(), ItemsSinglePage.class) != null;
    }

    @Override
    public boolean isLoading() {
        return super.isLoading() || (mMoreTask != null && mMoreTask.status() == com.andframe.api.task.Task.Status.running);
    }

    @Override
    protected AfHandlerTask newLoadTask() {
        return new PagingTask(mItemsPager.newPaging(PAGE_SIZE, 0), false);
    }

    public void onLoadMore() {
        ItemsViewerAdapter<T> mAdapter = adapter();
        if (mMoreTask != null && mMoreTask.status() == com.andframe.api.task.Task.Status.running) {
            return;
        }
        mMoreTask = new PagingTask(mItemsPager.newPaging(PAGE_SIZE, mAdapter == null ? 0 : mAdapter.size()), true);
        mPager.postTask(mMoreTask);
    }

    /** Default of onTaskLoadedRefresh: replaces the list, then runs the status machine. */
    public void onTaskLoadedRefresh(TaskWithPaging task, List<T> list) {
        ItemsViewerAdapter<T> mAdapter = adapter();
        if (task.success()) {
            if (mAdapter != null) {
                mAdapter.set(list == null ? new ArrayList<>() : list);
            }
            saveCache(list);
            setMoreEnabled(mItemsPager.setMoreShow(task, list));
        }
        mPager.onTaskFinish(task, list);
    }

    /** Default of onTaskLoadedMore: appends the page, or toasts the failure. */
    public void onTaskLoadedMore(TaskWithPaging task, List<T> list) {
        ItemsViewerAdapter<T> mAdapter = adapter();
        if (task.success()) {
            if (mAdapter != null && list != null && !list.isEmpty()) {
                mAdapter.addAll(list);
            }
            setMoreEnabled(mItemsPager.setMoreShow(task, list));
        } else {
            mPager.makeToastShort(task.errorToast("加载更多失败"));
        }
    }

    @Override
    public void onTaskFailed(com.andframe.api.task.Task task) {
        ItemsViewerAdapter<T> mAdapter = adapter();
        if (mAdapter != null && !mAdapter.isEmpty()) {
            mPager.makeToastShort(task.errorToast("刷新失败"));
        } else {
            super.onTaskFailed(task);
        }
    }

    @Override
    public void onTaskSucceed(List<T> data) {
        if (mPager.isEmpty(data)) {
            mPager.showEmpty();
        } else {
            mPager.showContent();
            mPager.onTaskLoaded(data);
        }
    }

    public boolean setMoreShow(TaskWithPaging task, List<T> list) {
        return !isSinglePage() && list != null && task.paging() != null && list.size() >= Math.max(1, task.paging().pageSize());
    }

    protected void setMoreEnabled(boolean enabled) {
        RefreshLayoutManager refresh = mPager.getRefreshLayoutManager();
        if (refresh != null) {
            refresh.setLoadMoreEnabled(enabled);
        }
    }

    // ---- @MarkCache ----

    /** The item type T the pager class gives its AndFrame items base. */
    private Type itemType() {
        Class<?> c = mPager.getClass();
        java.util.Map<TypeVariable<?>, Type> bindings = new java.util.HashMap<>();
        while (c != null && c != Object.class) {
            Type generic = c.getGenericSuperclass();
            Class<?> parent = c.getSuperclass();
            if (generic instanceof ParameterizedType && parent != null) {
                Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
                TypeVariable<?>[] vars = parent.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    bindings.put(vars[i], arg instanceof TypeVariable && bindings.containsKey(arg) ? bindings.get(arg) : arg);
                }
            }
            if (parent != null && parent.getName().startsWith("com.andframe.") && parent.getTypeParameters().length == 1) {
                Type resolved = bindings.get(parent.getTypeParameters()[0]);
                return resolved instanceof TypeVariable ? null : resolved;
            }
            c = parent;
        }
        return null;
    }

    private List<T> loadCache() {
        MarkCache mark = annotation(mPager.getClass(), MarkCache.class);
        Type item = mark == null ? null : itemType();
        if (item == null) {
            return null;
        }
        try {
            String json = AndFrame.cache(mItemsPager.getCacheKey(mark)).getString(KEY_CACHE, null);
            return json == null ? null : new com.google.gson.Gson().fromJson(json,
                    com.google.gson.reflect.TypeToken.getParameterized(List.class, item).getType());
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, "AfItemsHelper.loadCache");
            return null;
        }
    }

    private void saveCache(List<T> list) {
        MarkCache mark = annotation(mPager.getClass(), MarkCache.class);
        if (mark != null && list != null) {
            try {
                AndFrame.cache(mItemsPager.getCacheKey(mark)).put(KEY_CACHE, new com.google.gson.Gson().toJson(list));
            } catch (Throwable e) {
                AfExceptionHandler.handle(e, "AfItemsHelper.saveCache");
            }
        }
    }

    public String getCacheKey(MarkCache cache) {
        return mPager.getClass().getName() + (cache.value().length() > 0 ? "." + cache.value() : "");
    }

    /** A refresh (more=false) or load-more task over a Paging. */
    protected class PagingTask extends AfHandlerTask implements TaskWithPaging {
        final Paging paging;
        final boolean more;
        List<T> list;

        PagingTask(Paging paging, boolean more) {
            this.paging = paging;
            this.more = more;
        }

        @Override
        public Paging paging() {
            return paging;
        }

        @Override
        protected void onWorking() throws Exception {
            list = mItemsPager.onTaskLoadList(paging);
        }

        @Override
        protected void onHandle() {
            if (isCanceled() || mPager.isRecycled()) {
                return;
            }
            RefreshLayoutManager refresh = mPager.getRefreshLayoutManager();
            if (more) {
                if (refresh != null) {
                    refresh.finishLoadMore(success());
                }
                mItemsPager.onTaskLoadedMore(this, list);
            } else {
                finishRefresh(success());
                mItemsPager.onTaskLoadedRefresh(this, list);
            }
        }
    }

}
