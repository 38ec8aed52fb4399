/* Stand-in for the AndFrame framework AfStatusActivity: loads one model off the UI thread and shows content, progress, empty or error. */
package com.andframe.activity;

import android.content.Context;
import android.view.View;

import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.pager.status.StatusPager;
import com.andframe.api.task.Task;
import com.andframe.application.AfApp;
import com.andframe.impl.pager.AfStatusHelper;

public class AfStatusActivity<T> extends AfActivity implements StatusPager<T> {

    protected RefreshLayoutManager mRefreshLayoutManager;
    protected StatusLayoutManager mStatusLayoutManager;
    protected AfStatusHelper<T> mHelper = newHelper();

    protected AfStatusHelper<T> newHelper() {
        return new AfStatusHelper<>(this);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mHelper.onViewCreated(mRootView);
    }

    public void setModel(T model) {
        mHelper.setModel(model);
    }

    // ---- loading ----

    @Override
    public T onTaskLoading() throws Exception {
        return null;
    }

    @Override
    public void onTaskLoaded(T data) {
    }

    @Override
    public void onTaskSucceed(T data) {
        mHelper.onTaskSucceed(data);
    }

    @Override
    public void onTaskFailed(Task task) {
        mHelper.onTaskFailed(task);
    }

    @Override
    public void onTaskFinish(Task task, T data) {
        mHelper.onTaskFinish(task, data);
    }

    @Override
    public boolean isEmpty(T data) {
        return mHelper.isEmpty(data);
    }

    @Override
    public void onRefresh() {
        mHelper.onRefresh();
    }

    @Override
    public boolean isLoading() {
        return mHelper.isLoading();
    }

    // ---- layout managers ----

    /** The view to wrap in the status and refresh layouts; null picks it from the annotations or the layout. */
    @Deprecated
    @Override
    public View findContentView() {
        return null;
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        return AfApp.get().newRefreshManager(context);
    }

    @Override
    public StatusLayoutManager newStatusLayoutManager(Context context) {
        return AfApp.get().newStatusManager(context);
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View content) {
        return mRefreshLayoutManager = mHelper.initRefreshLayoutManager(content);
    }

    @Override
    public StatusLayoutManager initStatusLayoutManager(View content) {
        return mStatusLayoutManager = mHelper.initStatusLayoutManager(content);
    }

    @Override
    public void initRefreshAndStatusManager(View status, View refresh) {
        mHelper.initRefreshAndStatusManager(status, refresh);
    }

    @Override
    public RefreshLayoutManager getRefreshLayoutManager() {
        return mRefreshLayoutManager;
    }

    @Override
    public StatusLayoutManager getStatusLayoutManager() {
        return mStatusLayoutManager;
    }

    // ---- status ----

    @Override
    public void showContent() {
        mHelper.showContent();
    }

    @Override
    public void showProgress() {
        showProgress("正在加载...");
    }

    @Override
    public void showProgress(String message) {
        mHelper.showProgress(message);
    }

    @Override
    public void showEmpty() {
        showEmpty(mHelper.emptyMessage());
    }

    @Override
    public void showEmpty(String message) {
        mHelper.showEmpty(message);
    }

    @Override
    public void showError(String message) {
        mHelper.showError(message);
    }
}
