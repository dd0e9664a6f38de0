package com.tellalio.android.argus.api;

/**
 * Any failure of a call to the app's server: a connection or parse problem (carried as the cause) or,
 * as {@link APIServerException}, an error the server answered with.
 */
public class APIException extends Exception {

    public APIException(String message) {
        super(message);
    }

    public APIException(Throwable cause) {
        super(cause);
    }
}
