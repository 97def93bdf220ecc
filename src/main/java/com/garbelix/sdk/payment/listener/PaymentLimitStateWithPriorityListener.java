package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * The purchase limit state of a user for one item, with the priority of the limit that decided it.
 */
public interface PaymentLimitStateWithPriorityListener {

    void onPaymentLimitStateFinished(GPCException exception, int limitState, int priority);
}
