package com.garbelix.sdk.payment.flow.client.listener;

/**
 * Result of consuming a purchase: a code of billing.constants.BillingResultCode.
 */
public interface PaymentClientConsumePurchaseListener {

    void onConsumePurchaseFinished(int resultCode, String purchaseId);
}
