package com.garbelix.sdk.utils.common;

import java.util.concurrent.TimeUnit;

/**
 * Reads the device's OAID (the MSA open anonymous device id), waiting at most the timeout. The
 * OAID service belongs to the device, and this build has none: the id is always empty.
 */
public class MSAOAIDGenerator {
    private final boolean debug;
    private final long timeout;
    private final TimeUnit timeUnit;

    public MSAOAIDGenerator(boolean debug, long timeout, TimeUnit timeUnit) {
        this.debug = debug;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public String getOAID() {
        return "";
    }
}
