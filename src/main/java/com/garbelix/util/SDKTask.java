package com.garbelix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs slow work (disk, network, zipping) on a shared worker pool.
 */
public class SDKTask {
    private static final String TAG = "SDKTask";
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface SDKTaskRunnable<T> {
        T run() throws Exception;
    }

    /**
     * Called on the worker thread with the result, or with the error the work threw.
     */
    public interface SDKTaskCallback<T> {
        void onFinished(T result, Exception error);
    }

    /**
     * The callback may be null; an error is then only logged.
     */
    public <T> void excuteForTimeConsuming(final SDKTaskRunnable<T> runnable, final SDKTaskCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = runnable.run();
                } catch (Exception e) {
                    LogUtils.e(TAG, "task failed", e);
                    error = e;
                }
                if (callback != null) {
                    callback.onFinished(result, error);
                }
            }
        });
    }
}
