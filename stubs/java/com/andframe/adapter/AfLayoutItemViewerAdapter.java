// Stands in for the AndFrame framework (com.andframe): list adapter from one layout and a bind callback.
package com.andframe.adapter;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.query.ViewQuery;

import java.util.List;

public abstract class AfLayoutItemViewerAdapter<T> extends AfListAdapter<T> {

    protected final int mLayoutId;

    public AfLayoutItemViewerAdapter(int layoutId, List<T> list) {
        super(list);
        mLayoutId = layoutId;
    }

    /** q is scoped to the item root. */
    @SuppressWarnings("rawtypes")
    protected abstract void onBinding(ViewQuery q, T model, int position);

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        return new AfItemViewer<T>(mLayoutId) {
            @Override
            public void onBinding(T model, int position) {
                AfLayoutItemViewerAdapter.this.onBinding($(), model, position);
            }
        };
    }
}
