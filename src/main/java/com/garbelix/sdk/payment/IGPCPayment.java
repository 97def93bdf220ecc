/*
 * Contract of a payment implementation: user and game id setters and getters, a purchase listener
 * handed over by initialize, purchase and subscription calls keyed by item id with a payload, and
 * a hook for Activity results.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;

/**
 * The payment facade the game calls.
 */
public interface IGPCPayment {

    Activity getActivity();

    void setUserID(String inUserID);

    String getUserID();

    void setGameId(String gameId);

    String getGameId();

    PaymentType getPaymentType();

    void destroy();

    boolean isAvailable();

    void initialize(GPCPayment.GPCPurchaseListener listener);

    void pay(String itemId, GPCPaymentPayload payload);

    void subscribeTo(String itemId, GPCPaymentPayload payload);

    void subscribeToDeprecated(String itemId, GPCPaymentPayload payload);

    /**
     * Also takes an existing purchase token alongside the item and payload.
     */
    void fraudPay(String itemId, String purchaseToken, GPCPaymentPayload payload);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
