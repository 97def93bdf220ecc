/*
 * These gateway calls are all asynchronous and report through a listener instead of a return
 * value. User, item, price and quantity are passed as strings. The two requestLimitState overloads
 * differ in how the purchase restriction is passed and in what the listener receives.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;

/**
 * The payment gateway's item, limit and external-payment calls.
 */
public interface PaymentService {

    void loadItemsAndUserLimit(String userId, String channelName, String label, boolean shouldRetry, PaymentItemsAndUserLimitListener listener);

    /**
     * The single, daily and monthly amounts are caps in the given currency. The listener reports
     * whether this purchase is restricted, together with the quota already used.
     */
    void antiAddiction(String ssoToken, int pcId, String payMethod, double single, double daily, double monthly, String currency, GPCPaymentAntiAddictionResultListener listener);

    /**
     * This call and getWeChatOrder each make an order for an external payment app. Alipay answers
     * with an order number, while WeChat answers with its advance order data.
     */
    void getAlipayOrder(String userId, String itemId, String subject, String price, String quantity, String orderInfo, String payload, PaymentOrdersNoListener listener);

    void getApprovalAppNotify(String code, String userId, String itemId, String quantity, String currency, String payload, ApprovalAppNotifyListener listener);

    void getWeChatOrder(String userId, String itemId, String itemName, String price, String quantity, String payload, PaymentAdvanceOrderDataListener listener);

    /**
     * Takes the restriction as an object, and its listener also receives the priority of the
     * deciding limit.
     */
    void requestLimitState(String userId, String gameId, int pcId, GPCPurchaseRestriction purchaseRestriction, PaymentLimitStateWithPriorityListener listener);

    /**
     * Takes the anti-addiction switch as an int flag and the cap as a float, and its listener
     * receives only the limit state.
     */
    void requestLimitState(String userId, String gameId, int pcId, int isEnableAntiAddiction, float antiAddictionPCQ, GPCPaymentLimitStateListener listener);
}
