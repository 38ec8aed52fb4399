/* Stand-in for AndFrame framework pager plumbing shared by activities and fragments. */
package com.andframe.impl.pager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.support.v4.app.Fragment;

import com.andframe.api.pager.Pager;

public class AfPagerHelper {

    /** Opens an Activity, Fragment or Service class; false for any other class. */
    @SuppressWarnings("unchecked")
    public static boolean startPager(Pager pager, Class<?> cls, Object... keyValues) {
        if (Activity.class.isAssignableFrom(cls)) {
            pager.startActivity((Class<? extends Activity>) cls, keyValues);
        } else if (Fragment.class.isAssignableFrom(cls)) {
            pager.startFragment((Class<? extends Fragment>) cls, keyValues);
        } else if (Service.class.isAssignableFrom(cls)) {
            pager.startService((Class<? extends Service>) cls, keyValues);
        } else {
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void setProgressText(Dialog dialog, CharSequence message) {
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(message);
        } else if (dialog != null) {
            android.widget.TextView text = findText(dialog.getWindow() == null ? null : dialog.getWindow().getDecorView());
            if (text != null) {
                text.setText(message);
            }
        }
    }

    private static android.widget.TextView findText(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
