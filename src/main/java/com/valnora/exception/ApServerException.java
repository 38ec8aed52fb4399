package com.valnora.exception;

/**
 * The server answered, but with an error or an unusable body. Unchecked, so it passes through
 * response parsers; its message is shown to the user as it is.
 */
public class ApServerException extends RuntimeException {
    public ApServerException(String message) {
        super(message);
    }
}
