package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of connecting a payment client to its store.
 */
public interface PaymentClientInitializeListener {

    void onPaymentClientInitializeFinished(GPCException exception);
}
