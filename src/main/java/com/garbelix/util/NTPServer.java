/*
 * Thin subclass of ServerClock that exposes its constructor, initialize with a server name and a
 * static clearCachedInfo passthrough, adding no behavior of its own.
 */
package com.garbelix.util;

import java.io.IOException;

import ntptime.client.core.clock.ServerClock;

public class NTPServer extends ServerClock {
    public NTPServer() {
        super();
    }

    @Override
    public void initialize(String serverName) throws IOException {
        super.initialize(serverName);
    }

    public static void clearCachedInfo() {
        ServerClock.clearCachedInfo();
    }
}
