/*
 * Holds the compliance switches and mode that apply to the current player. Each field is set and
 * read through its own getter and setter pair. The booleans default to false, and the mode
 * defaults to graceful until a setter runs, so a status that is never filled in applies no
 * restriction switch.
 */
package com.garbelix.sdk.compliance.bean;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

/**
 * The compliance switches that apply to the player, with the real-name result they were built
 * from and the time (ms) the restrictions are measured from.
 */
public class GPCComplianceStatus {

    /**
     * The ints 0 and 1 match the "mode" value that GPCComplianceConfig.RealNameConfig carries.
     */
    public enum RealnameMode {
        MODE_GRACEFULLY(0),
        MODE_FORCE(1);

        private final int value;

        RealnameMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The config's mode value; any value other than force is the graceful mode.
         */
        public static RealnameMode getMode(int value) {
            // Any unknown value falls back to graceful. getMode(1) gives MODE_FORCE, while
            // getMode(0), getMode(2) and getMode(-1) all give MODE_GRACEFULLY.
            return value == MODE_FORCE.value ? MODE_FORCE : MODE_GRACEFULLY;
        }
    }

    private boolean realNameVerficationEnable;
    /**
     * Starts as graceful, so a status whose mode was never set still has a non-null mode.
     */
    private RealnameMode realNameVerficationMode = RealnameMode.MODE_GRACEFULLY;
    private boolean guestRestrictEnable;
    private boolean minorsRestrictEnable;
    /**
     * Holds milliseconds, and stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private GPCRealNameVerificationResult realNameVerificationResult;

    public boolean isRealNameVerficationEnable() {
        return realNameVerficationEnable;
    }

    /**
     * Returns the same field as isRealNameVerficationEnable, so both names always agree.
     */
    public boolean getRealNameVerficationEnable() {
        return realNameVerficationEnable;
    }

    public void setRealNameVerficationEnable(boolean realNameVerficationEnable) {
        this.realNameVerficationEnable = realNameVerficationEnable;
    }

    public RealnameMode getRealNameVerficationMode() {
        return realNameVerficationMode;
    }

    public void setRealNameVerficationMode(RealnameMode realNameVerficationMode) {
        this.realNameVerficationMode = realNameVerficationMode;
    }

    public boolean isGuestRestrictEnable() {
        return guestRestrictEnable;
    }

    /**
     * Returns the same field as isGuestRestrictEnable.
     */
    public boolean getGuestRestrictEnable() {
        return guestRestrictEnable;
    }

    public void setGuestRestrictEnable(boolean guestRestrictEnable) {
        this.guestRestrictEnable = guestRestrictEnable;
    }

    public boolean isMinorsRestrictEnable() {
        return minorsRestrictEnable;
    }

    public void setMinorsRestrictEnable(boolean minorsRestrictEnable) {
        this.minorsRestrictEnable = minorsRestrictEnable;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Holds the verification result the switches were built from; it is null until it is set.
     */
    public GPCRealNameVerificationResult getRealNameVerificationResult() {
        return realNameVerificationResult;
    }

    public void setRealNameVerificationResult(GPCRealNameVerificationResult realNameVerificationResult) {
        this.realNameVerificationResult = realNameVerificationResult;
    }
}
