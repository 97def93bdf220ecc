/*
 * Callbacks that a purchase flow fires on its listener. Each callback carries the error of its
 * stage, so a maintainer must test that argument before using the purchase, item or payload beside
 * it.
 */
package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment.GPCPurchaseFailureType;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

/**
 * The stages of a purchase flow, in order: starting (item found), preparing (order made), success
 * at the store, then finished or failed.
 */
public interface IGPCPurchaseStateListener {

    /**
     * The payload handed over here belongs with the found item and travels on to the later stages.
     */
    void onGPCPurchaseStartingFinished(GPCException e, GPCGameItem newGameItem, GPCSubscriptionPayload payload);

    void onGPCPurchasePreparingFinished(GPCException e);

    void onGPCPurchaseFinished(GPCException error, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);

    /**
     * This callback is kept apart from onGPCPurchaseFailed and carries only the product id of the
     * item that is still pending.
     */
    void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String productId);

    void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType type, GPCPaymentClientPurchase paymentClientPurchase);

    void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase paymentClientPurchase);

    /**
     * This callback is given both the old item and the recurring item, plus a new payload for the
     * subscription.
     */
    void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem recurringGameItem, GPCGameItem oldGameItem, GPCSubscriptionPayload newSubscriptionPayload);
}
