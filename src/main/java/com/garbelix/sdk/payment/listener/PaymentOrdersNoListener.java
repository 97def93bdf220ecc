package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * The order number the gateway made for an external payment.
 */
public interface PaymentOrdersNoListener {

    void onPaymentOrdersNoFinished(GPCException exception, String ordersNo);
}
