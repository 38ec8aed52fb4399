/* Stand-in for the AndFrame framework AfExceptionWrapper: a cause tagged with where it happened. */
package com.andframe.exception;

public class AfExceptionWrapper extends Throwable {
    public AfExceptionWrapper(String where, Throwable cause) {
        super(where + ":" + (cause == null ? "" : cause.getMessage()), cause);
    }
}
