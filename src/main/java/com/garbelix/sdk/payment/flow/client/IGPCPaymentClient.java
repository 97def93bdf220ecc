/*
 * Declares the contract of a payment client: initialization and teardown, an availability check,
 * queries for owned purchases and item details, the purchase flow, and acknowledging or consuming
 * a purchase. The query, purchase, acknowledge and consume operations report through a listener
 * passed in rather than a return value, while the availability and activity-result checks answer
 * directly with a boolean.
 */
package com.garbelix.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

public interface IGPCPaymentClient {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    void init(PaymentClientInitializeListener listener);
    void destroy();

    boolean isAvailable(final String purchaseApiVersion, final boolean recover);

    void queryPurchases(final PaymentClientQueryPurchasesListener queryPurchasesListener);

    /**
     * Item ids come in two lists, one for in-app items and one for subscriptions, and both are
     * answered through a single listener.
     */
    void querySkuDetails(final List<String> inappSkusList, final List<String> subSkusList, PaymentClientQuerySkuDetailsResponseListener listener);

    void purchaseFlow(String gpid, String orderNo, String offerToken, String data, GPCPaymentPurchaseParams params, PaymentClientPurchasedListener purchaseFlowListener);

    /**
     * Acknowledge and consume both take the purchase object plus a separate purchase id string and
     * differ only in which listener receives the outcome.
     */
    void acknowledgePurchase(GPCPaymentClientPurchase purchase, final String purchaseId, PaymentClientAcknowledgePurchaseListener purchaseListener);

    void consume(GPCPaymentClientPurchase purchase, final String purchaseId, PaymentClientConsumePurchaseListener consumePurchaseResponseListener);
}
