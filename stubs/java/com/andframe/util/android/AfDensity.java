// Stands in for the AndFrame framework (com.andframe): density and screen-size helpers.
package com.andframe.util.android;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AfDensity {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(float px) {
        return px / getDisplayMetrics().density;
    }

    public static int getWidthPixels() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }
}
