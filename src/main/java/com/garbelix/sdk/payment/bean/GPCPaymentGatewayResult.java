/*
 * Reads the user id and order number from a gateway JSON reply; optString makes missing keys read
 * as empty strings instead of throwing.
 */
package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

/**
 * The gateway's answer to a verified purchase: whose order it was.
 */
public class GPCPaymentGatewayResult {

    private String userId;
    private String orderNo;

    /**
     * No null check here, so json must not be null.
     */
    public static GPCPaymentGatewayResult createFromJson(JSONObject json) {
        GPCPaymentGatewayResult result = new GPCPaymentGatewayResult();
        result.userId = json.optString("u_id");
        result.orderNo = json.optString("orders_no");
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
