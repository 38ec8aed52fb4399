/* Stand-in for the AndFrame framework AfActivity: an AppCompatActivity that is a Pager, with layout, injection and binding. */
package com.andframe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.AndFrame;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfIntent;
import com.andframe.impl.helper.AfViewQueryHelper;
import com.andframe.impl.pager.AfPagerHelper;


public class AfActivity extends AppCompatActivity implements Pager {

    protected View mRootView;
    protected ViewQuery<? extends ViewQuery> mViewQuery;
    protected Dialog mProgressDialog;
    protected boolean mRecycled;
    protected boolean mResumed;
    private boolean mFirstResume = true;
    private boolean mBound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AfApp.get() != null) {
            AndFrame.pager().onActivityCreated(this);
        }
        View root = onCreateRootView(savedInstanceState);
        if (root != null) {
            mRootView = root;
        }
        Injecter.doInject(this, this);
        if (mRootView != null) {
            bindAndCreated();
        }
    }

    /** The root view of the page: the @BindLayout layout set as content view (null without one). */
    protected View onCreateRootView(@Nullable Bundle savedInstanceState) {
        int layout = LayoutBinder.getBindLayoutId(this);
        if (layout <= 0) {
            return null;
        }
        setContentView(layout);
        ViewGroup content = findViewById(android.R.id.content);
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!mBound) {
            ViewGroup content = findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                mRootView = content.getChildAt(0);
                bindAndCreated();
            }
        }
    }

    private void bindAndCreated() {
        mBound = true;
        ViewBinder.doBind(this, rootViewer());
        onViewCreated();
    }

    protected Viewer rootViewer() {
        return new Viewer() {
            @Override
            public Context getContext() {
                return AfActivity.this;
            }

            @Override
            public View getView() {
                return mRootView;
            }

            @Override
            public <V extends View> V findViewById(int id) {
                return AfActivity.this.findViewById(id);
            }

            @Override
            public <V extends View> V findViewById(int id, Class<V> type) {
                return AfActivity.this.findViewById(id, type);
            }
        };
    }

    public void onViewCreated() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (AfApp.get() != null) {
            AndFrame.pager().onActivityResume(this);
        }
        boolean first = mFirstResume;
        mFirstResume = false;
        Injecter.doResume(this, first);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (AfApp.get() != null) {
            AndFrame.pager().onActivityPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        mRecycled = true;
        hideProgressDialog();
        if (AfApp.get() != null) {
            AndFrame.pager().onActivityDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (AfApp.get() != null) {
            AfApp.get().onSaveInstanceState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // the whole result: a picker answers with its data Uri, not in the extras
            onActivityResult(new AfIntent(data), requestCode, resultCode);
        } catch (Throwable e) {
            makeToastShort("反馈信息读取错误", e);
            AfExceptionHandler.handle(e, getClass().getName() + ".onActivityResult");
        }
    }

    protected void onActivityResult(AfIntent data, int requestCode, int resultCode) throws Exception {
    }

    /** Return true to consume the back press. */
    protected boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBackKeyPressed()) {
            super.onBackPressed();
        }
    }

    public void postEvent(Object event) {
    }

    // ---- Viewer ----

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public <V extends View> V findViewById(int id) {
        V view = super.findViewById(id);
        return view;
    }

    @Override
    public <V extends View> V findViewById(int id, Class<V> type) {
        View view = findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    // ---- view-owner DSL ----

    protected ViewQuery<? extends ViewQuery> newQuery() {
        return AfViewQueryHelper.newHelper(this);
    }

    public ViewQuery<? extends ViewQuery> $() {
        return newQuery();
    }

    public ViewQuery<? extends ViewQuery> $(int... ids) {
        return newQuery().query(ids);
    }

    public ViewQuery<? extends ViewQuery> $(View... views) {
        return newQuery().with(views);
    }

    public ViewQuery<? extends ViewQuery> $(Class<? extends View> type) {
        return newQuery().query(type);
    }

    public ViewQuery<? extends ViewQuery> with(View... views) {
        return newQuery().with(views);
    }

    public ViewQuery<? extends ViewQuery> query(int... ids) {
        return newQuery().query(ids);
    }

    @Override
    public void setViewQuery(ViewQuery<? extends ViewQuery> query) {
        mViewQuery = query;
    }

    @Override
    public ViewQuery<? extends ViewQuery> getViewQuery() {
        if (mViewQuery == null) {
            mViewQuery = newQuery();
        }
        return mViewQuery;
    }

    // ---- Pager ----

    @Override
    public void setResultOk(Object... keyValues) {
        setResult(RESULT_OK, new AfIntent().putKeyVaules(keyValues));
    }

    @Override
    public boolean isRecycled() {
        return mRecycled || isFinishing() || isDestroyed();
    }

    @Override
    public boolean isShowing() {
        return mResumed;
    }

    @Override
    public void startActivity(Class<? extends Activity> cls, Object... keyValues) {
        startActivity(new AfIntent(this, cls, keyValues));
    }

    @Override
    public void startActivityForResult(Class<? extends Activity> cls, int requestCode, Object... keyValues) {
        startActivityForResult(new AfIntent(this, cls, keyValues), requestCode);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... keyValues) {
        startActivity(AfFragmentActivity.newIntent(this, cls, keyValues));
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cls, int requestCode, Object... keyValues) {
        startActivityForResult(AfFragmentActivity.newIntent(this, cls, keyValues), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> cls, Object... keyValues) {
        startService(new AfIntent(this, cls, keyValues));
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
        AndFrame.toast(this).makeToastShort(text);
    }

    @Override
    public void makeToastShort(CharSequence text, Throwable e) {
        makeToastShort(AfExceptionHandler.tip(e, text == null ? null : text.toString()));
    }

    @Override
    public Dialog showProgressDialog(CharSequence message) {
        hideProgressDialog();
        if (!isRecycled()) {
            mProgressDialog = AndFrame.dialog(this).showProgressDialog(message);
        }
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
            try {
                mProgressDialog.dismiss();
            } catch (Throwable ignored) {
            }
            mProgressDialog = null;
        }
    }
}
