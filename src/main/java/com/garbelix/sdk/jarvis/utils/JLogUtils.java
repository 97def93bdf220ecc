/*
 * Static logging front end: each level method (v, d, i, w, e) builds one JLogEntity and hands it
 * to every registered adapter in the order they were added. With no adapters registered, the calls
 * do nothing. init keeps only getApplicationContext(), not the context passed in.
 * loadDefaultLogAdapters adds a logcat adapter on top of whatever is already there, so calling it
 * twice prints each entry twice.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;
import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.adapter.JBaseLogAdapter;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogAdapter;
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each log call, as a JLogEntity, to every adapter added.
 */
public class JLogUtils {
    /** Logcat tag of entries logged without one. */
    public static String ANCHOR = "Jarvis";
    /**
     * Copy-on-write list: log can iterate while another thread adds or clears adapters, and each
     * pass sees the list as it was when the pass began.
     */
    private static final List<JLogAdapter> adapters = new CopyOnWriteArrayList<>();
    private static Context context;

    public static void init(Context context) {
        JLogUtils.context = context == null ? null : context.getApplicationContext();
    }

    public static void clearLogAdapters() {
        adapters.clear();
    }

    public static void addLogAdapter(JLogAdapter adapter) {
        adapters.add(adapter);
    }

    /**
     * The logcat adapter: "msg" or "msg\nstacktrace" under the entry's tag.
     */
    public static void loadDefaultLogAdapters() {
        addLogAdapter(new JBaseLogAdapter(new JLogFormat() {
            @Override
            public String toFormatMessage(JLogEntity entity) {
                // Without a throwable only the message is printed; with one, a message "boom" is
                // followed by a newline and then the full stack trace.
                return entity.getThrowable() == null ? entity.getMsg()
                        : entity.getMsg() + '\n' + getStackTraceString(entity.getThrowable());
            }
        }) {
            @Override
            protected void logAfterFilter(JLogEntity entity) {
                // Null and empty tags both fall back to ANCHOR, which is read at log time, so
                // changing ANCHOR affects later entries.
                String tag = entity.tag == null || entity.tag.isEmpty() ? ANCHOR : entity.tag;
                Log.println(entity.level, tag, getLogMessage(entity));
            }
        });
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        // A null message becomes the text "null", so formats never receive a null message.
        JLogEntity entity = new JLogEntity(level, tag, msg == null ? "null" : msg, tr);
        for (JLogAdapter adapter : adapters) {
            adapter.log(entity);
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }
}
