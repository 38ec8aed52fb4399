/* Stand-in for the AndFrame framework toaster: short toasts shown on the UI thread. */
package com.andframe.impl.toaster;

import android.content.Context;
import android.widget.Toast;

import com.andframe.api.Toaster;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDispatcher;

public class AfToaster implements Toaster {

    protected final Context mContext;

    public AfToaster(Context context) {
        mContext = context;
    }

    @Override
    public void toast(CharSequence text) {
        makeToastShort(text);
    }

    @Override
    public void error(CharSequence text, Throwable e) {
        makeToastShort(text, e);
    }

    @Override
    public void makeToastShort(CharSequence text) {
        Runnable show = () -> Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        if (AfDispatcher.isMainThread()) {
            show.run();
        } else {
            AfDispatcher.dispatch(show);
        }
    }

    @Override
    public void makeToastShort(CharSequence text, Throwable e) {
        makeToastShort(AfExceptionHandler.tip(e, text == null ? null : text.toString()));
    }
}
