/* Stand-in for the AndFrame framework helper (mHelper) behind the status pagers: content choice, managers and the load task. */
package com.andframe.impl.pager;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.pager.status.StatusPager;
import com.andframe.api.task.Task;
import com.andframe.task.AfHandlerTask;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AfStatusHelper<T> {

    protected final StatusPager<T> mPager;
    protected boolean mLoadTaskOnViewCreated = true;
    protected AfHandlerTask mLoadTask;
    protected T mModel;
    protected boolean mModelSet;
    protected boolean mContentShown;

    public AfStatusHelper(StatusPager<T> pager) {
        mPager = pager;
    }

    public void setLoadTaskOnViewCreated(boolean load) {
        mLoadTaskOnViewCreated = load;
    }

    public void setModel(T model) {
        mModel = model;
        mModelSet = true;
    }

    /** Wraps the content in the refresh and status layouts, then starts the first load. */
    public void onViewCreated(View root) {
        View content = findContentView(root);
        if (content != null) {
            mPager.initRefreshAndStatusManager(content, content);
        }
        if (mModelSet) {
            mModelSet = false;
            onPresetModel(mModel);
        } else if (mLoadTaskOnViewCreated) {
            mPager.onRefresh();
        }
    }

    protected void onPresetModel(T model) {
        mPager.onTaskSucceed(model);
    }

    @SuppressWarnings("deprecation")
    public View findContentView(View root) {
        View view = mPager.findContentView();
        if (view != null) {
            return view;
        }
        Class<?> type = mPager.getClass();
        StatusContentViewId id = annotation(type, StatusContentViewId.class);
        if (id != null && (view = mPager.findViewById(id.value())) != null) {
            return view;
        }
        StatusContentViewType viewType = annotation(type, StatusContentViewType.class);
        if (viewType != null) {
            List<? extends View> list = ViewBinder.findByType(root, viewType.value(), true);
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        return defaultContentView(root);
    }

    /** The root, or in a LinearLayout the weighted child (or the only child that is no bar). */
    protected View defaultContentView(View root) {
        if (root instanceof LinearLayout) {
            ViewGroup group = (ViewGroup) root;
            View candidate = null;
            int count = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight > 0) {
                    return child;
                }
                if (!isBar(child)) {
                    candidate = child;
                    count++;
                }
            }
            if (count == 1) {
                return candidate;
            }
        }
        return root;
    }

    protected static boolean isBar(View view) {
        return view instanceof android.support.v7.widget.Toolbar || view instanceof android.widget.Toolbar
                || view instanceof AppBarLayout;
    }

    public static <A extends java.lang.annotation.Annotation> A annotation(Class<?> type, Class<A> annotation) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            A value = c.getAnnotation(annotation);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** Default of initRefreshAndStatusManager: the refresh layout around refresh, the status layout around status. */
    public void initRefreshAndStatusManager(View status, View refresh) {
        RefreshLayoutManager refreshManager = refresh == null ? null : mPager.initRefreshLayoutManager(refresh);
        if (status != null) {
            mPager.initStatusLayoutManager(status == refresh && refreshManager != null ? refreshManager.getLayout() : status);
        }
    }

    public RefreshLayoutManager initRefreshLayoutManager(View content) {
        RefreshLayoutManager manager = mPager.newRefreshLayoutManager(content.getContext());
        if (manager != null) {
            manager.wrap(content);
            manager.setOnRefreshListener(() -> {
                mPager.onRefresh();
                return true;
            });
        }
        return manager;
    }

    public StatusLayoutManager initStatusLayoutManager(View content) {
        StatusLayoutManager manager = mPager.newStatusLayoutManager(content.getContext());
        if (manager != null) {
            manager.wrap(content);
            manager.setOnRefreshListener(() -> {
                mPager.onRefresh();
                return true;
            });
        }
        return manager;
    }

    public boolean isLoading() {
        return mLoadTask != null && (mLoadTask.status() == Task.Status.running || mLoadTask.status() == Task.Status.prepared);
    }

    /** Starts (or restarts) the load task; shows progress unless a pull-to-refresh shows it already. */
    public void onRefresh() {
        if (mLoadTask != null && isLoading()) {
            mLoadTask.cancel();
        }
        RefreshLayoutManager refresh = mPager.getRefreshLayoutManager();
        if (refresh == null || !refresh.isRefreshing()) {
            if (mContentShown && refresh != null) {
                refresh.setRefreshing(true);
            } else {
                mPager.showProgress();
            }
        }
        mLoadTask = newLoadTask();
        mPager.postTask(mLoadTask);
    }

    protected AfHandlerTask newLoadTask() {
        return new AfHandlerTask() {
            T data;

            @Override
            protected void onWorking() throws Exception {
                data = mPager.onTaskLoading();
            }

            @Override
            protected void onHandle() {
                if (isCanceled() || mPager.isRecycled()) {
                    return;
                }
                finishRefresh(success());
                mPager.onTaskFinish(this, data);
            }
        };
    }

    public void finishRefresh(boolean success) {
        RefreshLayoutManager refresh = mPager.getRefreshLayoutManager();
        if (refresh != null) {
            refresh.finishRefresh(success);
        }
    }

    public void onTaskFinish(Task task, T data) {
        if (task.success()) {
            mPager.onTaskSucceed(data);
        } else {
            mPager.onTaskFailed(task);
        }
    }

    public void onTaskSucceed(T data) {
        if (mPager.isEmpty(data)) {
            mPager.showEmpty();
        } else {
            mPager.showContent();
            mPager.onTaskLoaded(data);
        }
    }

    public void onTaskFailed(Task task) {
        mPager.showError(task.errorToast("加载失败"));
    }

    public boolean isEmpty(Object data) {
        return data == null || (data instanceof Collection && ((Collection<?>) data).isEmpty())
                || (data instanceof Map && ((Map<?, ?>) data).isEmpty());
    }

    public void showContent() {
        mContentShown = true;
        StatusLayoutManager status = mPager.getStatusLayoutManager();
        if (status != null) {
            status.showContent();
        }
    }

    public void showProgress(String message) {
        StatusLayoutManager status = mPager.getStatusLayoutManager();
        if (status != null) {
            status.showProgress(message);
        }
    }

    public void showEmpty(String message) {
        mContentShown = false;
        StatusLayoutManager status = mPager.getStatusLayoutManager();
        if (status != null) {
            status.showEmpty(message);
        }
    }

    public void showError(String message) {
        mContentShown = false;
        StatusLayoutManager status = mPager.getStatusLayoutManager();
        if (status != null) {
            status.showError(message);
        } else {
            mPager.makeToastShort(message);
        }
    }

    public String emptyMessage() {
        StatusEmpty empty = annotation(mPager.getClass(), StatusEmpty.class);
        return empty != null && empty.message().length() > 0 ? empty.message() : "暂无数据";
    }
}
