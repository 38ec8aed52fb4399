// Stands in for the AndFrame framework (com.andframe): wraps any ListAdapter with header and footer views.
package com.andframe.impl.viewer;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/** Positions: headers first, then the inner adapter, then footers. Header/footer types are IGNORE. */
public class HeaderFooterListAdapter extends BaseAdapter {

    public final List<View> headers = new ArrayList<>();
    public final List<View> footers = new ArrayList<>();
    protected final ListAdapter inner;

    public HeaderFooterListAdapter(ListAdapter inner) {
        this.inner = inner;
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public ListAdapter getInner() {
        return inner;
    }

    private int innerIndex(int position) {
        int p = position - headers.size();
        return p >= 0 && p < inner.getCount() ? p : -1;
    }

    private View fixed(int position) {
        if (position < headers.size()) return headers.get(position);
        return footers.get(position - headers.size() - inner.getCount());
    }

    @Override
    public int getCount() {
        return headers.size() + inner.getCount() + footers.size();
    }

    @Override
    public Object getItem(int position) {
        int p = innerIndex(position);
        return p < 0 ? null : inner.getItem(p);
    }

    @Override
    public long getItemId(int position) {
        int p = innerIndex(position);
        return p < 0 ? -1 : inner.getItemId(p);
    }

    @Override
    public int getItemViewType(int position) {
        int p = innerIndex(position);
        return p < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : inner.getItemViewType(p);
    }

    @Override
    public int getViewTypeCount() {
        return inner.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return headers.isEmpty() && footers.isEmpty() && inner.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        int p = innerIndex(position);
        return p >= 0 && inner.isEnabled(p);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int p = innerIndex(position);
        return p < 0 ? fixed(position) : inner.getView(p, convertView, parent);
    }
}
