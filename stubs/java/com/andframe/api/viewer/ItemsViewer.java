/* Stand-in for the AndFrame framework interface ItemsViewer, written from its callers. */
package com.andframe.api.viewer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface ItemsViewer<V extends View> {
    V getItemsView();

    void setAdapter(ListAdapter adapter);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setDivisionEnable(boolean enable);

    void setDrawEndDivider(boolean enable);

    void addHeaderView(View view);

    void addFooterView(View view);

    int getHeaderViewsCount();
}
