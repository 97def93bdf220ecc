package com.garbelix.sdk.service.network.http;

import java.net.SocketTimeoutException;

/**
 * A request that got no response: the transport error and its cause.
 */
public class HTTPException extends Exception {
    public static final int CONNECTION_FAILED = -1;
    public static final int TIMEOUT = -2;

    private final Error error;

    public HTTPException(Throwable throwable) {
        super(throwable);
        this.error = new Error(throwable instanceof SocketTimeoutException ? TIMEOUT : CONNECTION_FAILED, String.valueOf(throwable));
    }

    public Throwable getThrowable() {
        return getCause();
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
