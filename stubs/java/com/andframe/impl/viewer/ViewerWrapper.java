// Stands in for the AndFrame framework (com.andframe): wraps a View as a Viewer.
package com.andframe.impl.viewer;

import android.content.Context;
import android.view.View;

import com.andframe.api.viewer.Viewer;

@SuppressWarnings("unchecked")
public class ViewerWrapper implements Viewer {

    protected final View mView;

    public ViewerWrapper(View view) {
        mView = view;
    }

    @Override
    public Context getContext() {
        return mView == null ? null : mView.getContext();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public <V extends View> V findViewById(int id) {
        return mView == null ? null : (V) mView.findViewById(id);
    }

    @Override
    public <V extends View> V findViewById(int id, Class<V> type) {
        View view = findViewById(id);
        return type.isInstance(view) ? (V) view : null;
    }
}
