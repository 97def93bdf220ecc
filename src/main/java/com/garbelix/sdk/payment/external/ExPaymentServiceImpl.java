/*
 * Forwards each call of the external payment service interface to the payment service taken from
 * the factory when the object is built, passing the caller's listener through unchanged. That one
 * service reference is the only state, and every method uses it, so results reach callers through
 * their listeners and not as return values. The anti-addiction call is the one place where
 * arguments are reshaped: it unpacks a purchase restriction into its single, daily and monthly
 * values.
 */
package com.garbelix.sdk.payment.external;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;

public class ExPaymentServiceImpl implements ExPaymentService {

    /**
     * Public and mutable; the constructor sets it and every forwarding method dereferences it, so
     * replacing it with null would make each call fail.
     */
    public PaymentService paymentService;

    public ExPaymentServiceImpl() {
        paymentService = PaymentFactory.getPaymentService();
    }

    @Override
    public void antiAddiction(String ssoToken, int pcId, String payMethod, GPCPurchaseRestriction purchaseRestriction, String currency, GPCPaymentAntiAddictionResultListener listener) {
        // purchaseRestriction must not be null because its getters run before forwarding; here the
        // restriction is split into three values, while the first requestLimitState passes the
        // whole object on.
        paymentService.antiAddiction(ssoToken, pcId, payMethod, purchaseRestriction.getSingle(), purchaseRestriction.getDaily(), purchaseRestriction.getMonthly(), currency, listener);
    }

    @Override
    public void getAlipayOrder(String userId, String itemId, String subject, String price, String quantity, String orderInfo, String payload, PaymentOrdersNoListener listener) {

        paymentService.getAlipayOrder(userId, itemId, subject, price, quantity, orderInfo, payload, listener);
    }

    @Override
    public void getApprovalAppNotify(String code, String userId, String itemId, String quantity, String currency, String payload, ApprovalAppNotifyListener listener) {
        paymentService.getApprovalAppNotify(code, userId, itemId, quantity, currency, payload, listener);
    }

    @Override
    public void getWeChatOrder(String userId, String itemId, String itemName, String price, String quantity, String payload, PaymentAdvanceOrderDataListener listener) {
        paymentService.getWeChatOrder(userId, itemId, itemName, price, quantity, payload, listener);
    }

    @Override
    public void loadItemsAndUserLimit(String userId, String channelName, String label, boolean shouldRetry, PaymentItemsAndUserLimitListener listener) {

        paymentService.loadItemsAndUserLimit(userId, channelName, label, shouldRetry, listener);
    }

    @Override
    public void requestLimitState(String userId, String gameId, int pcId, GPCPurchaseRestriction purchaseRestriction, PaymentLimitStateWithPriorityListener listener) {
        paymentService.requestLimitState(userId, gameId, pcId, purchaseRestriction, listener);
    }

    /**
     * This overload takes the anti-addiction switch as an int and a float quota instead of a
     * restriction object, and reports through a different listener type.
     */
    @Override
    public void requestLimitState(String userId, String gameId, int pcId, int isEnableAntiAddiction, float antiAddictionPCQ, GPCPaymentLimitStateListener listener) {
        paymentService.requestLimitState(userId, gameId, pcId, isEnableAntiAddiction, antiAddictionPCQ, listener);
    }
}
