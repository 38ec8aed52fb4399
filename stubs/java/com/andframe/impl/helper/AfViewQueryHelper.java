/* Stand-in for the AndFrame framework AfViewQueryHelper: a ViewQuery over a Viewer, from the app's factory. */
package com.andframe.impl.helper;

import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.impl.viewer.AfViewQuery;

public class AfViewQueryHelper {

    public static ViewQuery<? extends ViewQuery> newHelper(Viewer viewer) {
        AfApp app = AfApp.get();
        return app != null ? app.newViewQuery(viewer) : new AfViewQuery<>(viewer);
    }
}
