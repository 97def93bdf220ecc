package com.garbelix.sdk.payment.listener;

import app.payment.subscription.GameItemCatalog;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of loading the item catalogue with the user's purchase limit. The with-cache form carries
 * the catalogue last cached for the same request, next to the error of the live call.
 */
public interface PaymentItemsAndUserLimitListener {

    void onPaymentItemsLoadFinished(GPCException exception, GameItemCatalog result);

    void onPaymentItemsLoadFinishedWithCache(GPCException exception, GameItemCatalog result);
}
