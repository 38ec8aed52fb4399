/* Stand-in for the AndFrame framework interface Viewer, written from its callers. */
package com.andframe.api.viewer;

import android.content.Context;
import android.view.View;

public interface Viewer {
    Context getContext();

    View getView();

    <V extends View> V findViewById(int id);

    <V extends View> V findViewById(int id, Class<V> type);
}
