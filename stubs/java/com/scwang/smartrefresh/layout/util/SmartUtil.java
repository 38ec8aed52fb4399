// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.util.SmartUtil): unit helpers.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class SmartUtil {
    /** dp to px with the system density, rounded: 5dp at density 3 gives 15. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
