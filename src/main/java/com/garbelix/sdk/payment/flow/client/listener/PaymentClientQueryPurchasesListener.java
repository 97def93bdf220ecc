package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * The purchases the store still holds (not consumed), of every item type.
 */
public interface PaymentClientQueryPurchasesListener {

    void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases);
}
