package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

/**
 * Hears of each purchase the store still held unfinished when payment started, once it has been
 * delivered again through the gateway (or failed to be).
 */
public interface GPCPurchaseRedeliveryListener {

    void onGPCPurchaseRedeliveryFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);
}
