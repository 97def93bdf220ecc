package com.garbelix.sdk.payment.service.bean;

/**
 * The gateway's answer to a notified subscription.
 */
public enum GPCNotifySubscriptionResultState {
    SUCCESS,
    FAILURE
}
