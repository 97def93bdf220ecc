package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * The store's answer to a purchase flow: a code of billing.constants.BillingResultCode, the store's
 * message and the purchases it made (empty unless OK).
 */
public interface PaymentClientPurchasedListener {

    void onPaymentClientPurchased(int resultCode, String message, List<GPCPaymentClientPurchase> purchases);
}
