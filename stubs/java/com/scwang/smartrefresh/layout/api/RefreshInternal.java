// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshInternal): the
// part shared by refresh headers and footers; written from the callers, plain form.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    /** The view that is laid out above (header) or below (footer) the content. */
    View getView();

    /** colors[0] is the background, colors[1] the foreground, as given to setPrimaryColorsId. */
    default void setPrimaryColors(int... colors) {}

    /** offset: pixels pulled out; percent = offset / height (above 1 when pulled past it). */
    default void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {}

    /** Released past its height: the refresh (or load) starts now. */
    default void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {}

    /** The refresh (or load) finished; returns how many ms the finished state stays shown. */
    default int onFinish(RefreshLayout layout, boolean success) {
        return 0;
    }
}
