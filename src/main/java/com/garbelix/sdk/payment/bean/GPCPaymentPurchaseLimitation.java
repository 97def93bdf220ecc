package com.garbelix.sdk.payment.bean;

/**
 * The user's purchase limitation as the item catalogue reports it.
 */
public enum GPCPaymentPurchaseLimitation {
    GPCPaymentPurchaseLimitationNone(0);

    private final int value;

    GPCPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
