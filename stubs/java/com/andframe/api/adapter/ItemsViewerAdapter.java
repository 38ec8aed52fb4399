// Stands in for the AndFrame framework (com.andframe): a List that is also a ListAdapter, from its callers.
package com.andframe.api.adapter;

import android.widget.ListAdapter;

import java.util.List;

public interface ItemsViewerAdapter<T> extends List<T>, ListAdapter {
    /** Replaces the data and notifies. */
    void set(List<T> list);
    /** The live backing list. */
    List<T> getList();
    void notifyDataSetChanged();
}
