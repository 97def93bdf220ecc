package com.garbelix.sdk.payment.listener;

import app.payment.subscription.SubscriptionResult;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of notifying the gateway of a store subscription.
 */
public interface SubscriptionNotifyListener {

    void onSubscriptionNotifyFinished(GPCException exception, SubscriptionResult result);
}
