/*
 * Runs a task's work off the main thread and hands its result back on the main thread. execute
 * sends doInBackground to a static cached pool that every task shares, and when it returns,
 * onPostExecute is posted to the main looper.
 */
package com.garbelix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * doInBackground on a worker thread, then onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // The Handler is bound to the main looper, not the caller's, so execute may be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, the worker run ends and onPostExecute is never posted.
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
