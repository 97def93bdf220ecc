package com.garbelix.sdk.payment.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds extra string fields for an item, with the raw JSON kept alongside.
 */
public class GPCGameItemDetails {
    private Map<String, String> extendFields = new HashMap<>();
    private String json;

    public Map<String, String> getExtendFields() {
        return extendFields;
    }

    /**
     * A missing key gives "" rather than null. A key stored with a null value still returns null.
     */
    public String getFiled(String key) {
        if (! extendFields.containsKey(key)) {
            return "";
        }

        return extendFields.get(key);
    }

    public String getJson() {
        return json;
    }

    public void setExtendFields(Map<String, String> extendFields) {
        this.extendFields = extendFields;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
