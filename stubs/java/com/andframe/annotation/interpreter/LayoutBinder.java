/* Stand-in for the AndFrame framework LayoutBinder: reads @BindLayout through the class hierarchy. */
package com.andframe.annotation.interpreter;

import android.content.Context;

import com.andframe.annotation.pager.BindLayout;

public class LayoutBinder {

    public static int getBindLayoutId(Class<?> type, Context context) {
        if (type == null) {
            return -1;
        }
        BindLayout layout = ReflecterUtil.annotation(type, BindLayout.class);
        return layout == null ? -1 : layout.value();
    }

    public static int getBindLayoutId(Object target) {
        return target == null ? -1 : getBindLayoutId(target.getClass(), null);
    }
}
