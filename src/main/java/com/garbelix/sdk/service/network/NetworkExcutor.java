/*
 * A lazily created shared singleton around a cached thread pool, which reuses idle threads and
 * starts new ones without bound.
 */
package com.garbelix.sdk.service.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The worker threads that run every HTTP request of the SDK.
 */
public class NetworkExcutor {
    private static NetworkExcutor sInstance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * synchronized so that two first callers cannot create two pools.
     */
    public static synchronized NetworkExcutor instance() {
        if (sInstance == null) {
            sInstance = new NetworkExcutor();
        }
        return sInstance;
    }

    public Future<?> execute(Runnable runnable) {
        return executor.submit(runnable);
    }
}
