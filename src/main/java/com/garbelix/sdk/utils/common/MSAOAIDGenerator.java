package com.garbelix.sdk.utils.common;

import java.util.concurrent.TimeUnit;

/**
 * The reader of the device's OAID (the MSA open anonymous device id) that Factory hands out. The
 * OAID service belongs to the device, and this build has none.
 */
public class MSAOAIDGenerator {

    public MSAOAIDGenerator(boolean debug, long timeout, TimeUnit timeUnit) {
    }
}
