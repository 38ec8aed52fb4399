// Stands in for the AndFrame framework (com.andframe): a view module whose @BindView fields bind inside its root.
package com.andframe.module;

import android.content.Context;
import android.view.View;

/** ViewBinder fills mView with the module root (the @BindLayout id in the host) and binds the fields. */
public abstract class AfViewModuler {

    protected View mView;

    public View getView() {
        return mView;
    }

    public Context getContext() {
        return mView == null ? null : mView.getContext();
    }
}
