package com.valnora.impl;

import android.util.Log;

import com.andframe.exception.AfExceptionHandler;
import com.valnora.exception.ApServerException;

/**
 * The exception handler of the com.valnora layer: a server's own error message is shown as it
 * is, without the exception's name.
 */
public class ApExceptionHandler extends AfExceptionHandler {

    @Override
    public String onHandleTip(Throwable ex, CharSequence title) {
        if (ex instanceof ApServerException && ex.getMessage() != null) {
            return ex.getMessage();
        }
        return super.onHandleTip(ex, title);
    }

    @Override
    public void onHandleException(Throwable ex, String tip, String where) {
        super.onHandleException(ex, tip, where);
        Log.w("ApExceptionHandler", where + ": " + tip, ex);
    }
}
