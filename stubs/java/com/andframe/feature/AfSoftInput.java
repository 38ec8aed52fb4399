// Stands in for the AndFrame framework (com.andframe): soft keyboard helpers.
package com.andframe.feature;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard helpers that skip a null view; hiding by Context acts only on an Activity, through its
 * focused view or else its decor view.
 */
public class AfSoftInput {

    public interface OnSoftInputToggleListener {
        void onSoftInputShow();
        void onSoftInputHide();
    }

    private static InputMethodManager manager(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = view == null ? null : manager(view.getContext());
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = view == null ? null : manager(view.getContext());
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            hideSoftInput(focus != null ? focus : ((Activity) context).getWindow().getDecorView());
        }
    }

    public static void toggleSoftInput(View view) {
        InputMethodManager imm = view == null ? null : manager(view.getContext());
        if (imm != null) {
            view.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
