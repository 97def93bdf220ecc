package com.garbelix.sdk.storage.bean;

/**
 * How many days an uploaded file stays on the CDN.
 */
public class GPCStorageShelfTime {
    private final int days;

    public GPCStorageShelfTime(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }
}
