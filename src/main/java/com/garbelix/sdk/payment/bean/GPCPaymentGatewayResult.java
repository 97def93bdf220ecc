package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

/**
 * The gateway's answer to a verified purchase: whose order it was and what it delivered.
 */
public class GPCPaymentGatewayResult {

    private String userId;
    private String orderNo;
    private String itemId;

    public static GPCPaymentGatewayResult createFromJson(JSONObject json) {
        GPCPaymentGatewayResult result = new GPCPaymentGatewayResult();
        result.userId = json.optString("u_id");
        result.orderNo = json.optString("orders_no");
        result.itemId = json.optString("item_id");
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getItemId() {
        return itemId;
    }
}
