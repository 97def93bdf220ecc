// Stand-in for Huawei's in-app purchase ProductInfo: a plain value type read from JSON, with only
// the getters the payment code calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    private final JSONObject json;

    public ProductInfo(String jsonString) throws JSONException {
        this.json = new JSONObject(jsonString);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getPriceType() {
        return json.optInt("priceType");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getOriginalLocalPrice() {
        return json.optString("originalLocalPrice");
    }

    public long getOriginalMicroPrice() {
        return json.optLong("originalMicroPrice");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getProductDesc() {
        return json.optString("productDesc");
    }

    public String getSubPeriod() {
        return json.optString("subPeriod");
    }

    public String getSubFreeTrialPeriod() {
        return json.optString("subFreeTrialPeriod");
    }

    public String getSubGroupId() {
        return json.optString("subGroupId");
    }

    public String getSubGroupTitle() {
        return json.optString("subGroupTitle");
    }

    public int getSubProductLevel() {
        return json.optInt("subProductLevel");
    }

    public String getSubSpecialPeriod() {
        return json.optString("subSpecialPeriod");
    }

    public int getSubSpecialPeriodCycles() {
        return json.optInt("subSpecialPeriodCycles");
    }

    public String getSubSpecialPrice() {
        return json.optString("subSpecialPrice");
    }

    public long getSubSpecialPriceMicros() {
        return json.optLong("subSpecialPriceMicros");
    }

    public int getOfferUsedStatus() {
        return json.optInt("offerUsedStatus");
    }
}
