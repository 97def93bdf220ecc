package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

/**
 * Items loaded for the game: subscription items first, then in-app items; null on error.
 */
public interface IGPCLoadItemsListener {

    void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items);
}
