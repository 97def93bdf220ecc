package com.garbelix.sdk.service.network.http;

/**
 * How often a request that got no response is sent again, and how long to wait in between.
 */
public class HTTPRetryStrategy {
    private final int maxRetries;
    private final long delayMillis;

    public HTTPRetryStrategy(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    public static HTTPRetryStrategy defaultStrategy() {
        return new HTTPRetryStrategy(1, 500);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getDelayMillis() {
        return delayMillis;
    }
}
