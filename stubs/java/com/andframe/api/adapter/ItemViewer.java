// Stands in for the AndFrame framework (com.andframe): one list item's view, written from its callers.
package com.andframe.api.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ItemViewer<T> {
    View onCreateView(Context context, ViewGroup parent);
    void onBinding(View view, T model, int position);
}
