package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

/**
 * Result of verifying a store purchase at the gateway.
 */
public interface PaymentGatewayResultListener {

    void onPaymentGatewayResultFinished(GPCException exception, GPCPaymentGatewayResult result);
}
