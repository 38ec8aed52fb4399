/* Stand-in for the AndFrame framework AfFragment: a support Fragment that is a Pager, with layout, injection and binding. */
package com.andframe.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.AndFrame;
import com.andframe.activity.AfFragmentActivity;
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


/**
 * A support Fragment that serves as Pager and Viewer. It inflates the layout id from LayoutBinder,
 * or falls back to the default view when the id is not positive. Once the view exists, it runs
 * Injecter and ViewBinder over the root and then calls the no-argument onViewCreated hook.
 * Show-overs are counted in mSwitchCount. setUserVisibleHint fires them once the view is ready,
 * and onViewCreated fires the first one when the page is already visible inside a ViewPager, so
 * onFirstSwitchOver runs once per instance. Navigation helpers wrap key/value varargs in AfIntent.
 * Results come back through the AfIntent overload of onActivityResult, and its failures are
 * toasted and passed to AfExceptionHandler. Each show replaces the progress dialog, and the dialog
 * is dismissed when the view or the fragment is destroyed.
 */
public class AfFragment extends Fragment implements Pager {

    protected View mRootView;
    protected ViewQuery<? extends ViewQuery> mViewQuery;
    protected Dialog mProgressDialog;
    protected boolean mRecycled;
    private boolean mFirstResume = true;
    private boolean mViewReady;
    private int mSwitchCount;

    // ---- lifecycle ----

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated();
    }

    protected void onCreated() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = LayoutBinder.getBindLayoutId(this);
        if (layout <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mRootView = inflater.inflate(layout, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mRootView == null) {
            mRootView = view;
        }
        mRecycled = false;
        Injecter.doInject(this, getContext());
        ViewBinder.doBind(this, rootViewer());
        mViewReady = true;
        onViewCreated();
        if (getUserVisibleHint() && mSwitchCount == 0 && isInPager()) {
            dispatchSwitchOver();
        }
    }

    /** The Viewer the binders see: the inflated layout, whatever wraps it later. */
    protected Viewer rootViewer() {
        return new Viewer() {
            @Override
            public Context getContext() {
                return AfFragment.this.getContext();
            }

            @Override
            public View getView() {
                return mRootView;
            }

            @Override
            public <V extends View> V findViewById(int id) {
                return AfFragment.this.findViewById(id);
            }

            @Override
            public <V extends View> V findViewById(int id, Class<V> type) {
                return AfFragment.this.findViewById(id, type);
            }
        };
    }

    public void onViewCreated() {
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean first = mFirstResume;
        mFirstResume = false;
        Injecter.doResume(this, first);
    }

    @Override
    public void onDestroyView() {
        hideProgressDialog();
        mViewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mRecycled = true;
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (AfApp.get() != null) {
            AfApp.get().onSaveInstanceState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // the whole result: a picker answers with its data Uri, not in the extras
            onActivityResult(new AfIntent(data), requestCode, resultCode);
        } catch (Throwable e) {
            makeToastShort("反馈信息读取错误", e);
            AfExceptionHandler.handle(e, getClass().getName() + ".onActivityResult");
        }
    }

    protected void onActivityResult(AfIntent data, int requestCode, int resultCode) {
    }

    /** Return true to consume the back press. */
    public boolean onBackPressed() {
        return false;
    }

    // ---- ViewPager show-overs ----

    private boolean isInPager() {
        return getView() != null && getView().getParent() instanceof android.support.v4.view.ViewPager;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mViewReady) {
            dispatchSwitchOver();
        }
    }

    protected void dispatchSwitchOver() {
        int count = mSwitchCount++;
        try {
            if (count == 0) {
                onFirstSwitchOver();
            }
            onSwitchOver(count);
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, getClass().getName() + ".onSwitchOver");
        }
    }

    /** Called each time this fragment becomes the shown page; count is the number of earlier show-overs. */
    protected void onSwitchOver(int count) {
    }

    protected void onFirstSwitchOver() {
    }

    public void postEvent(Object event) {
    }

    // ---- Viewer ----

    @Override
    public <V extends View> V findViewById(int id) {
        View root = getView() != null ? getView() : mRootView;
        View view = root == null ? null : root.findViewById(id);
        if (view == null && mRootView != null && mRootView != root) {
            view = mRootView.findViewById(id);
        }
        //noinspection unchecked
        return (V) view;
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
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void setResultOk(Object... keyValues) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new AfIntent().putKeyVaules(keyValues));
        }
    }

    @Override
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    @Override
    public boolean isRecycled() {
        // Also recycled once its view is destroyed (a far ViewPager page), so late callbacks skip it.
        return mRecycled || getActivity() == null || isDetached() || getActivity().isFinishing()
                || (mRootView != null && getView() == null);
    }

    @Override
    public boolean isShowing() {
        return isResumed() && isVisible() && getUserVisibleHint();
    }

    @Override
    public void startActivity(Class<? extends Activity> cls, Object... keyValues) {
        startActivity(new AfIntent(getContext(), cls, keyValues));
    }

    @Override
    public void startActivityForResult(Class<? extends Activity> cls, int requestCode, Object... keyValues) {
        startActivityForResult(new AfIntent(getContext(), cls, keyValues), requestCode);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... keyValues) {
        startActivity(AfFragmentActivity.newIntent(getContext(), cls, keyValues));
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cls, int requestCode, Object... keyValues) {
        startActivityForResult(AfFragmentActivity.newIntent(getContext(), cls, keyValues), requestCode);
    }

    @Override
    public void startService(Class<? extends Service> cls, Object... keyValues) {
        Context context = getContext();
        if (context != null) {
            context.startService(new AfIntent(context, cls, keyValues));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean startPager(Class cls, Object... keyValues) {
        return AfPagerHelper.startPager(this, cls, keyValues);
    }

    @Override
    public <T extends Task> T postTask(T task) {
        return AndFrame.task().postTask(task);
    }

    @Override
    public void makeToastShort(CharSequence text) {
        AndFrame.toast(getContext() != null ? getContext() : AfApp.get()).makeToastShort(text);
    }

    @Override
    public void makeToastShort(CharSequence text, Throwable e) {
        makeToastShort(AfExceptionHandler.tip(e, text == null ? null : text.toString()));
    }

    @Override
    public Dialog showProgressDialog(CharSequence message) {
        hideProgressDialog();
        if (getContext() != null && !isRecycled()) {
            mProgressDialog = AndFrame.dialog(getContext()).showProgressDialog(message);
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
