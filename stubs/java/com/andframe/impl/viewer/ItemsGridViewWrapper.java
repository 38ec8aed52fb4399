// Stands in for the AndFrame framework (com.andframe): ItemsViewer over a GridView (headers as cells).
package com.andframe.impl.viewer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.andframe.api.viewer.ItemsViewer;

import java.util.ArrayList;
import java.util.List;

public class ItemsGridViewWrapper implements ItemsViewer<GridView> {

    protected final GridView mGridView;
    protected final List<View> mHeaders = new ArrayList<>();
    protected final List<View> mFooters = new ArrayList<>();
    protected ListAdapter mAdapter;

    public ItemsGridViewWrapper(GridView view) {
        mGridView = view;
    }

    @Override
    public GridView getItemsView() {
        return mGridView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null && (!mHeaders.isEmpty() || !mFooters.isEmpty())) {
            HeaderFooterListAdapter wrapped = new HeaderFooterListAdapter(adapter);
            wrapped.headers.addAll(mHeaders);
            wrapped.footers.addAll(mFooters);
            adapter = wrapped;
        }
        mGridView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mGridView.setOnItemLongClickListener(listener);
    }

    @Override
    public void setDivisionEnable(boolean enable) {
    }

    @Override
    public void setDrawEndDivider(boolean enable) {
    }

    @Override
    public void addHeaderView(View view) {
        mHeaders.add(view);
        if (mAdapter != null) setAdapter(mAdapter);
    }

    @Override
    public void addFooterView(View view) {
        mFooters.add(view);
        if (mAdapter != null) setAdapter(mAdapter);
    }

    @Override
    public int getHeaderViewsCount() {
        return mHeaders.size();
    }
}
