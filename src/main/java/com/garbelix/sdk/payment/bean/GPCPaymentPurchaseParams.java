/*
 * Payment parameters that must be given a type when they are created, with no behavior beyond
 * GPCPaymentParams.
 */
package com.garbelix.sdk.payment.bean;

public class GPCPaymentPurchaseParams extends GPCPaymentParams {
    public GPCPaymentPurchaseParams(int type) {
        super(type);
    }


}
