package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.SubscriptionNotifyListener;

/**
 * The gateway's subscription calls: an order before the store subscription, the notification of the
 * store subscription after it.
 */
public interface SubscriptionService {

    void createOrder(String userId, String gameId, String itemId, String payload, PaymentOrdersNoListener listener);

    void notifySubscription(String userId, GPCPaymentClientPurchase purchase, SubscriptionNotifyListener listener);
}
