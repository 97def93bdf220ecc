/*
 * Per-request connection settings, with defaults of 15000 ms read and connect timeouts, input on,
 * output and caches off, and retrying on. The Builder writes straight into the one instance it
 * returns, so builder calls made after build still change that config.
 */
package com.garbelix.sdk.service.network.http.request;

import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;

/**
 * Timeouts, connection flags and retrying of one request.
 */
public class HTTPRequestConfig {
    private int readTimeOut = 15000;
    private int connectTimeOut = 15000;
    /**
     * HTTPClient turns output on anyway for any request that has a body.
     */
    private boolean doOutput = false;
    private boolean doInput = true;
    private boolean useCaches = false;
    /**
     * On by default, so a request with no explicit strategy is retried once after 500 ms.
     */
    private boolean shouldRetry = true;
    private HTTPRetryStrategy retryStrategy;

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    /** The strategy given, else the default one while retrying is on, else null. */
    public HTTPRetryStrategy getRetryStrategy() {
        if (retryStrategy != null) {
            return retryStrategy;
        }
        // An explicit strategy wins even when shouldRetry is false; the flag decides only when no
        // strategy is set.
        return shouldRetry ? HTTPRetryStrategy.defaultStrategy() : null;
    }

    public static class Builder {
        /**
         * Created once per Builder; build returns this same object, not a copy.
         */
        private final HTTPRequestConfig config = new HTTPRequestConfig();

        public Builder readTimeOut(int readTimeOut) {
            config.readTimeOut = readTimeOut;
            return this;
        }

        public Builder connectTimeOut(int connectTimeOut) {
            config.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder doOutput(boolean doOutput) {
            config.doOutput = doOutput;
            return this;
        }

        public Builder doInput(boolean doInput) {
            config.doInput = doInput;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            config.useCaches = useCaches;
            return this;
        }

        public Builder shouldRetry(boolean shouldRetry) {
            config.shouldRetry = shouldRetry;
            return this;
        }

        public Builder retryStrategy(HTTPRetryStrategy retryStrategy) {
            config.retryStrategy = retryStrategy;
            return this;
        }

        public HTTPRequestConfig build() {
            return config;
        }
    }
}
