/* Stand-in for the AndFrame framework interface Pager, written from its callers. */
package com.andframe.api.pager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.support.v4.app.Fragment;

import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.api.viewer.Viewer;

public interface Pager extends Viewer {
    Activity getActivity();

    void finish();

    void setResultOk(Object... keyValues);

    boolean isFinishing();

    boolean isRecycled();

    boolean isShowing();

    void startActivity(Class<? extends Activity> cls, Object... keyValues);

    void startActivityForResult(Class<? extends Activity> cls, int requestCode, Object... keyValues);

    void startFragment(Class<? extends Fragment> cls, Object... keyValues);

    void startFragmentForResult(Class<? extends Fragment> cls, int requestCode, Object... keyValues);

    void startService(Class<? extends Service> cls, Object... keyValues);

    boolean startPager(Class cls, Object... keyValues);

    <T extends Task> T postTask(T task);

    void makeToastShort(CharSequence text);

    void makeToastShort(CharSequence text, Throwable e);

    void setViewQuery(ViewQuery<? extends ViewQuery> query);

    ViewQuery<? extends ViewQuery> getViewQuery();

    Dialog showProgressDialog(CharSequence message);

    void setProgressDialogText(CharSequence message);

    boolean isProgressDialogShowing();

    void hideProgressDialog();
}
