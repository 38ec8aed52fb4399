// Stands in for the AndFrame framework (com.andframe): base item viewer with binding and $ queries.
package com.andframe.adapter.itemviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.impl.viewer.AfViewQuery;

@SuppressWarnings({"unused", "WeakerAccess", "unchecked"})
public class AfItemViewer<T> implements ItemViewer<T>, Viewer {

    protected T mModel;
    protected int mIndex;
    protected View mLayout;
    protected int mLayoutId;
    private ViewQuery<? extends ViewQuery> mViewQuery;

    public AfItemViewer() {
    }

    public AfItemViewer(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        mLayout = onCreateView(parent, context);
        ViewBinder.doBind(this, this);
        onViewCreated();
        return mLayout;
    }

    /** Inflates the layout id given to the constructor or named by @BindLayout. */
    protected View onCreateView(ViewGroup parent, Context context) {
        int id = mLayoutId != 0 ? mLayoutId : LayoutBinder.getBindLayoutId(getClass(), context);
        return LayoutInflater.from(context).inflate(id, parent, false);
    }

    public void onViewCreated() {
    }

    @Override
    public void onBinding(View view, T model, int position) {
        if (view != null) mLayout = view;
        mModel = model;
        mIndex = position;
        onBinding(model, position);
    }

    public void onBinding(T model, int position) {
    }

    // ---- Viewer ----

    @Override
    public Context getContext() {
        return mLayout == null ? null : mLayout.getContext();
    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    public <V extends View> V findViewById(int id) {
        return mLayout == null ? null : (V) mLayout.findViewById(id);
    }

    @Override
    public <V extends View> V findViewById(int id, Class<V> type) {
        View view = findViewById(id);
        return type.isInstance(view) ? (V) view : null;
    }

    // ---- queries on the item root ----

    public ViewQuery<? extends ViewQuery> $() {
        if (mViewQuery == null) {
            AfApp app = AfApp.get();
            mViewQuery = app != null ? app.newViewQuery(this) : new AfViewQuery(this);
        }
        return mViewQuery;
    }

    public ViewQuery<? extends ViewQuery> $(int... ids) {
        return $().query(ids);
    }

    public ViewQuery<? extends ViewQuery> $(View... views) {
        return $().with(views);
    }

    public ViewQuery<? extends ViewQuery> $(Class<? extends View> type) {
        return $().query(type);
    }

    public ViewQuery<? extends ViewQuery> query(int... ids) {
        return $(ids);
    }

    public ViewQuery<? extends ViewQuery> query(Class<? extends View> type) {
        return $(type);
    }

    public ViewQuery<? extends ViewQuery> with(View... views) {
        return $(views);
    }
}
