/* Stand-in for the AndFrame framework contract of pagers that load one model and show its status. */
package com.andframe.api.pager.status;

import android.content.Context;
import android.view.View;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;

public interface StatusPager<T> extends Pager {
    T onTaskLoading() throws Exception;

    void onTaskLoaded(T data);

    void onTaskSucceed(T data);

    void onTaskFailed(Task task);

    void onTaskFinish(Task task, T data);

    boolean isEmpty(T data);

    void onRefresh();

    boolean isLoading();

    View findContentView();

    RefreshLayoutManager newRefreshLayoutManager(Context context);

    StatusLayoutManager newStatusLayoutManager(Context context);

    RefreshLayoutManager initRefreshLayoutManager(View content);

    StatusLayoutManager initStatusLayoutManager(View content);

    void initRefreshAndStatusManager(View status, View refresh);

    RefreshLayoutManager getRefreshLayoutManager();

    StatusLayoutManager getStatusLayoutManager();

    void showContent();

    void showProgress();

    void showProgress(String message);

    void showEmpty();

    void showEmpty(String message);

    void showError(String message);
}
