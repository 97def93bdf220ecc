package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.listener.PaymentGatewayResultListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;

/**
 * The gateway's in-app purchase calls: an order before the store purchase, the verification of the
 * store purchase after it.
 */
public interface PurchaseService {

    void createOrder(String userId, String gameId, String itemId, String payload, PaymentOrdersNoListener listener);

    void verifyPurchase(String userId, GPCPaymentClientPurchase purchase, PaymentGatewayResultListener listener);
}
