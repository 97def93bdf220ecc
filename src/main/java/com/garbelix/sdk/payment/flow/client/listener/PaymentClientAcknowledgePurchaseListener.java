package com.garbelix.sdk.payment.flow.client.listener;

/**
 * Result of acknowledging a purchase: a code of billing.constants.BillingResultCode.
 */
public interface PaymentClientAcknowledgePurchaseListener {

    void onAcknowledgePurchaseFinished(int resultCode, String purchaseId);
}
