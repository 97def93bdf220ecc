package com.garbelix.sdk.realname.bean;

/**
 * The real-name verification result of a player, with the time its cached copy stays valid
 * (expiresAt in seconds; a duration of 0 means it is not to be cached).
 */
public class GPCRealNameVerificationResult {

    private GPCRealNameVerificationState state = GPCRealNameVerificationState.GPCRealNameVerificationUnknown;
    /** "" when the server sends none, so that a cached copy keeps its key. */
    private String pi = "";
    private int juvenilesLevel;
    private boolean minor;
    private boolean holiday;
    private long duration;
    private long expiresAt;

    public GPCRealNameVerificationState getState() {
        return state;
    }

    public void setState(GPCRealNameVerificationState state) {
        this.state = state;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    public boolean isMinor() {
        return minor;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public String toString() {
        return "GPCRealNameVerificationResult{state=" + state + ", juvenilesLevel=" + juvenilesLevel
                + ", minor=" + minor + ", holiday=" + holiday + ", duration=" + duration
                + ", expiresAt=" + expiresAt + "}";
    }
}
