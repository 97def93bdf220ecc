/*
 * Immutable record of one log call; level and tag are public fields, and the rest is read through
 * getters.
 */
package com.garbelix.sdk.jarvis.utils.log.bean;

import java.util.Date;

/**
 * One log call: level (android.util.Log priority), tag, message, optional throwable and time.
 */
public class JLogEntity {
    public final int level;
    public final String tag;
    private final String msg;
    private final Throwable throwable;
    private final Date date;

    public JLogEntity(int level, String tag, String msg, Throwable throwable) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.throwable = throwable;
        // The time is taken when the entity is built, that is at the log call, not when an adapter
        // writes it.
        this.date = new Date();
    }

    public String getMsg() {
        return msg;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Date getDate() {
        return date;
    }
}
