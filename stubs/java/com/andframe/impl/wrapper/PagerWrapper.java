/* Stand-in for the AndFrame framework PagerWrapper: any Activity seen as a Pager. */
package com.andframe.impl.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.andframe.AndFrame;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfIntent;
import com.andframe.impl.helper.AfViewQueryHelper;
import com.andframe.impl.pager.AfPagerHelper;

public class PagerWrapper implements Pager {

    protected final Activity mActivity;
    protected ViewQuery<? extends ViewQuery> mViewQuery;
    protected Dialog mProgressDialog;

    public PagerWrapper(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public View getView() {
        return mActivity.getWindow() == null ? null : mActivity.getWindow().getDecorView();
    }

    @Override
    public <V extends View> V findViewById(int id) {
        return mActivity.findViewById(id);
    }

    @Override
    public <V extends View> V findViewById(int id, Class<V> type) {
        View view = findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void finish() {
        mActivity.finish();
    }

    @Override
    public void setResultOk(Object... keyValues) {
        mActivity.setResult(Activity.RESULT_OK, new AfIntent().putKeyVaules(keyValues));
    }

    @Override
    public boolean isFinishing() {
        return mActivity.isFinishing();
    }

    @Override
    public boolean isRecycled() {
        return mActivity.isFinishing() || mActivity.isDestroyed();
    }

    @Override
    public boolean isShowing() {
        return !isRecycled() && mActivity.hasWindowFocus();
    }

    @Override
    public void startActivity(Class<? extends Activity> cls, Object... keyValues) {
        mActivity.startActivity(new AfIntent(mActivity, cls, keyValues));
    }

    @Override
    public void startActivityForResult(Class<? extends Activity> cls, int requestCode, Object... keyValues) {
        mActivity.startActivityForResult(new AfIntent(mActivity, cls, keyValues), requestCode);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... keyValues) {
        mActivity.startActivity(AfFragmentActivity.newIntent(mActivity, cls, keyValues));
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cls, int requestCode, Object... keyValues) {
        mActivity.startActivityForResult(AfFragmentActivity.newIntent(mActivity, cls, keyValues), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> cls, Object... keyValues) {
        mActivity.startService(new AfIntent(mActivity, cls, keyValues));
    }

    @Override
    public boolean startPager(Class cls, Object... keyValues) {
        return AfPagerHelper.startPager(this, cls, keyValues);
    }

    @Override
    public <T extends Task> T postTask(T task) {
        return AndFrame.task().postTask(task);
    }

    @Override
    public void makeToastShort(CharSequence text) {
        AndFrame.toast(mActivity).makeToastShort(text);
    }

    @Override
    public void makeToastShort(CharSequence text, Throwable e) {
        makeToastShort(AfExceptionHandler.tip(e, text == null ? null : text.toString()));
    }

    @Override
    public void setViewQuery(ViewQuery<? extends ViewQuery> query) {
        mViewQuery = query;
    }

    @Override
    public ViewQuery<? extends ViewQuery> getViewQuery() {
        if (mViewQuery == null) {
            mViewQuery = AfViewQueryHelper.newHelper(this);
        }
        return mViewQuery;
    }

    @Override
    public Dialog showProgressDialog(CharSequence message) {
        hideProgressDialog();
        mProgressDialog = AndFrame.dialog(mActivity).showProgressDialog(message);
        return mProgressDialog;
    }

    @Override
    public void setProgressDialogText(CharSequence message) {
        AfPagerHelper.setProgressText(mProgressDialog, message);
    }

    @Override
    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
