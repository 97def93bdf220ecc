package com.garbelix.sdk.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time in seconds, written in US Eastern Standard Time (UTC-5).
 */
public class GPCEasternStandardTime {
    private Long timestamp;

    public void initWithTimestampOfSecond(long seconds) {
        this.timestamp = seconds;
    }

    /** Seconds since 1970, or null when not set. */
    public Long getTimestamp() {
        return timestamp;
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC-5, or "" when not set. */
    public String getStringValue() {
        if (timestamp == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        return format.format(new Date(timestamp * 1000));
    }
}
