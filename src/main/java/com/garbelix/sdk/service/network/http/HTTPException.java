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
        this.error = new Error(throwable instanceof SocketTimeoutException ? TIMEOUT : CONNECTION_FAILED);
    }

    public Throwable getThrowable() {
        return getCause();
    }

    public Error getError() {
        return error;
    }

    /** The transport error: CONNECTION_FAILED or TIMEOUT. */
    public static class Error {
        private final int code;

        public Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
