package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

import org.json.JSONObject;

/**
 * The advance (prepay) order data the gateway made for an external payment app.
 */
public interface PaymentAdvanceOrderDataListener {

    void onPaymentAdvanceOrderDataFinished(GPCException exception, JSONObject advanceOrderData);
}
