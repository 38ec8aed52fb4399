// Stands in for the AndFrame framework (com.andframe): a plain View as a Viewer.
package com.andframe.impl.viewer;

import android.view.View;
import android.view.ViewGroup;

public class AfView extends ViewerWrapper {

    public AfView(View view) {
        super(view);
    }

    /** Detaches the view from its parent and returns it. */
    public View breakaway() {
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            AfViewQuery.DETACHED.add(mView);
        }
        return mView;
    }
}
