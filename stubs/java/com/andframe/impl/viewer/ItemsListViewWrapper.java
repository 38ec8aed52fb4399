// Stands in for the AndFrame framework (com.andframe): ItemsViewer over a ListView.
package com.andframe.impl.viewer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.andframe.api.viewer.ItemsViewer;

public class ItemsListViewWrapper implements ItemsViewer<ListView> {

    protected final ListView mListView;

    public ItemsListViewWrapper(ListView view) {
        mListView = view;
    }

    @Override
    public ListView getItemsView() {
        return mListView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mListView.setOnItemLongClickListener(listener);
    }

    @Override
    public void setDivisionEnable(boolean enable) {
        if (!enable) {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        }
    }

    @Override
    public void setDrawEndDivider(boolean enable) {
        mListView.setFooterDividersEnabled(enable);
    }

    @Override
    public void addHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    @Override
    public void addFooterView(View view) {
        mListView.addFooterView(view);
    }

    @Override
    public int getHeaderViewsCount() {
        return mListView.getHeaderViewsCount();
    }
}
