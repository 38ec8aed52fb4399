/* Stand-in for the AndFrame framework AfDispatcher: runs code on the main thread. */
package com.andframe.task;

import android.os.Handler;
import android.os.Looper;

public class AfDispatcher {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void dispatch(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void dispatch(Runnable runnable, long delay) {
        getHandler().postDelayed(runnable, delay);
    }

    public static void dispatch(long delay, Runnable runnable) {
        getHandler().postDelayed(runnable, delay);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
