// Stand-in for the Samsung in-app purchase SDK's ProductVo: a plain value type read from its JSON,
// with only the getters the payment code calls.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo {
    private final String jsonString;
    private final JSONObject json;

    public ProductVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getItemName() {
        return json.optString("itemName");
    }

    public String getItemDesc() {
        return json.optString("itemDesc");
    }

    public Double getItemPrice() {
        return json.optDouble("itemPrice");
    }

    public String getItemPriceString() {
        return json.optString("itemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("currencyCode");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    public String getSubscriptionDurationMultiplier() {
        return json.optString("subscriptionDurationMultiplier");
    }

    public String getSubscriptionDurationUnit() {
        return json.optString("subscriptionDurationUnit");
    }
}
