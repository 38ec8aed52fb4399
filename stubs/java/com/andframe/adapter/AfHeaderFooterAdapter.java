// Stands in for the AndFrame framework (com.andframe): a list adapter with header views before the items.
package com.andframe.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.impl.viewer.HeaderFooterListAdapter;

import java.util.List;

/** The List side is the inner adapter's data; adapter positions count the headers first. */
public class AfHeaderFooterAdapter<T> extends AfListAdapter<T> {

    protected final ItemsViewerAdapter<T> mInner;
    private final HeaderFooterListAdapter mWrapped;

    public AfHeaderFooterAdapter(ItemsViewerAdapter<T> inner) {
        super(inner.getList());
        mInner = inner;
        mWrapped = new HeaderFooterListAdapter(inner);
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mltArray = mInner.getList();
                notifyOuter();
            }
        });
    }

    private void notifyOuter() {
        super.notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        mWrapped.headers.add(view);
        notifyOuter();
    }

    public void addFooterView(View view) {
        mWrapped.footers.add(view);
        notifyOuter();
    }

    public int getHeaderViewsCount() {
        return mWrapped.headers.size();
    }

    public ItemsViewerAdapter<T> getInnerAdapter() {
        return mInner;
    }

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        throw new UnsupportedOperationException("the inner adapter makes the item viewers");
    }

    @Override
    public void set(List<T> list) {
        mInner.set(list);
        mltArray = mInner.getList();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mInner instanceof BaseAdapter) ((BaseAdapter) mInner).notifyDataSetChanged();
        else notifyOuter();
    }

    @Override
    public int getItemCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mWrapped.getView(position, convertView, parent);
    }
}
