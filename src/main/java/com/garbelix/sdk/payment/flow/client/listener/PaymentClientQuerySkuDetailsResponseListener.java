package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

/**
 * The store's details of the asked products, in-app then subscription; a code of
 * billing.constants.BillingResultCode.
 */
public interface PaymentClientQuerySkuDetailsResponseListener {

    void onQuerySkuDetailsFinished(int resultCode, List<GPCPaymentClientSkuDetails> skuDetailsList);
}
