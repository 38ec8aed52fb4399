/* Stand-in for the AndFrame framework AfToastException: its message is shown to the user as is. */
package com.andframe.exception;

public class AfToastException extends RuntimeException {
    public AfToastException(String message) {
        super(message);
    }

    public AfToastException(String message, Throwable cause) {
        super(message, cause);
    }
}
