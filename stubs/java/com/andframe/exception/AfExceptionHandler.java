/* Stand-in for the AndFrame framework AfExceptionHandler: user tips, reporting and uncaught exceptions. */
package com.andframe.exception;

import android.util.Log;

import com.andframe.application.AfApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AfExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AfExceptionHandler";

    private static AfExceptionHandler current() {
        AfApp app = AfApp.get();
        return app == null ? null : app.getExceptionHandler();
    }

    /** Reports a caught exception; never throws. */
    public static void handle(Throwable e, String where) {
        try {
            AfExceptionHandler handler = current();
            String tip = handler != null ? handler.onHandleTip(e, where) : tip(e, where);
            if (handler != null) {
                handler.onHandleException(e, tip, where);
            } else {
                Log.e(TAG, where + ":" + tip, e);
            }
        } catch (Throwable ignored) {
            Log.e(TAG, "handle", ignored);
        }
    }

    public static void handle(String message, String where) {
        handle(new AfToastException(message), where);
    }

    /** A user-facing text: prefix + ":" + a short cause; an AfToastException gives its message alone. */
    public static String tip(Throwable e, String prefix) {
        if (e == null) {
            return prefix == null ? "" : prefix;
        }
        String message;
        if (e instanceof AfToastException) {
            return String.valueOf(e.getMessage());
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            message = "网络连接失败";
        } else if (e instanceof SocketTimeoutException) {
            message = "网络连接超时";
        } else {
            message = getExceptionMessage(e);
        }
        if (prefix == null || prefix.length() == 0) {
            return message;
        }
        return prefix + ":" + message;
    }

    public static String getExceptionName(Throwable e) {
        return e == null ? "" : e.getClass().getName();
    }

    public static String getExceptionMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        while ((message == null || message.length() == 0) && e.getCause() != null && e.getCause() != e) {
            e = e.getCause();
            message = e.getMessage();
        }
        return message == null || message.length() == 0 ? e.getClass().getSimpleName() : message;
    }

    public static String getAllStackTraceInfo(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Only the stack lines of the app's own package. */
    public static String getPackageStackTraceInfo(Throwable e) {
        if (e == null) {
            return "";
        }
        AfApp app = AfApp.get();
        String pkg = app == null ? "" : app.getPackageName();
        String root = pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.')) : pkg;
        StringBuilder builder = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            builder.append(t.getClass().getName()).append(':').append(t.getMessage()).append('\n');
            for (StackTraceElement element : t.getStackTrace()) {
                if (root.length() == 0 || element.getClassName().startsWith(root)) {
                    builder.append("  at ").append(element).append('\n');
                }
            }
        }
        return builder.toString();
    }

    public String onHandleTip(Throwable ex, CharSequence title) {
        return tip(ex, title == null ? null : title.toString());
    }

    public void onHandleException(Throwable ex, String tip, String where) {
        Log.e(TAG, where + ":" + tip, ex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught in " + (thread == null ? "?" : thread.getName()), ex);
    }
}
