package com.garbelix.sdk.realname.bean;

/**
 * The player's real-name verification state; the values are the server's (-2..2), Unknown stands
 * for any other.
 */
public enum GPCRealNameVerificationState {
    GPCRealNameVerificationExempted(-2),
    GPCRealNameVerificationUnauthorized(-1),
    GPCRealNameVerificationSumbitted(0),
    GPCRealNameVerificationAuthorized(1),
    GPCRealNameVerificationDenied(2),
    GPCRealNameVerificationUnknown(99);

    private final int value;

    GPCRealNameVerificationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
