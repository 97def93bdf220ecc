package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * The purchase limit state of a user for one item.
 */
public interface GPCPaymentLimitStateListener {

    void onPaymentLimitStateFinished(GPCException exception, int limitState);
}
