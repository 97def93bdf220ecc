package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of telling the gateway that an approval app paid.
 */
public interface ApprovalAppNotifyListener {

    void onApprovalAppNotifyFinished(GPCException exception);
}
