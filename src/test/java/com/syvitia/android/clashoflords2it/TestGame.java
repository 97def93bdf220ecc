package com.syvitia.android.clashoflords2it;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared test helper: starts the game as Android does and reads what the engine was told.
 */
public class TestGame {

    /**
     * The backend stand-in, started once per JVM on a free loopback port (several test runs share
     * this machine, so 18080 may be taken). Plain HTTP of this JVM goes through it as the proxy:
     * the settings' http://127.0.0.1:18080/ and MyReceiver's push host reach it; other loopback
     * ports (a test's own server) are reached directly.
     */
    public static synchronized BackendServer backend() {
        final BackendServer backend = BackendServer.start(0);
        if (!(ProxySelector.getDefault() instanceof BackendProxySelector)) {
            ProxySelector.setDefault(new BackendProxySelector(backend));
        }
        return backend;
    }

    private static class BackendProxySelector extends ProxySelector {
        private final List<Proxy> backend;

        BackendProxySelector(BackendServer server) {
            URI base = URI.create(server.baseUrl());
            backend = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(base.getHost(), base.getPort())));
        }

        @Override
        public List<Proxy> select(URI uri) {
            boolean ownServer = "127.0.0.1".equals(uri.getHost()) && uri.getPort() != BackendServer.DEFAULT_PORT;
            return ownServer ? Collections.singletonList(Proxy.NO_PROXY) : backend;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /** Launches col (create, start, resume) with the backend stand-in running and returns it. */
    public static col start() {
        backend();
        return Robolectric.buildActivity(col.class).setup().get();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (answers of the HTTP layer arrive there); fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 10000);
    }

    /** Runs the main thread until the condition holds; fails after the timeout (milliseconds). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main thread");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The engine calls logged so far, e.g. "adsVideoRewarded(3)", oldest first. */
    public static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(jniCallback.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Forgets the engine calls logged so far. */
    public static void clearEngineCalls() {
        ShadowLog.clear();
    }
}
