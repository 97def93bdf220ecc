package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Anti-addiction check of one purchase: whether a purchase cap stops it, and the quota already
 * used (for GPCPurchaseRestrictionText.restrciedOf).
 */
public interface GPCPaymentAntiAddictionResultListener {

    void onAntiAddictionResultFinished(GPCException exception, boolean restricted, double usedQuota);
}
