/* Stand-in for the AndFrame framework interface StatusLayoutManager, written from its callers. */
package com.andframe.api.pager.status;

import android.view.View;
import android.view.ViewGroup;

/** A layout that sits in the place of a content view and shows content, progress, empty or error. */
public interface StatusLayoutManager {
    ViewGroup getLayout();

    /** Puts the status layout in the place of content (same parent, index and layout params). */
    void wrap(View content);

    void setOnRefreshListener(OnRefreshListener listener);

    boolean isContent();

    boolean isProgress();

    boolean isEmpty();

    boolean isError();

    void showContent();

    void showProgress(String message);

    void showEmpty(String message);

    void showError(String message);
}
