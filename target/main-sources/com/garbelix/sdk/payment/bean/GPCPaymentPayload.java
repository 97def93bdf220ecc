package com.garbelix.sdk.payment.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable. Every field type here, HashMap included, is serializable.
 */
public class GPCPaymentPayload implements Serializable{

    private String characterId;
    private int serverId;
    private Map<String, String> customVaules = new HashMap<>();
    
    public GPCPaymentPayload(String characterId, int serverId) {
        this.characterId = characterId;
        this.serverId = serverId;
    }
    
    public String getCharId() {
        return this.characterId;
    }
    
    public int getServerId() {
        return serverId;
    }

    /**
     * Returns the live map. Writing to it bypasses the checks in setValue.
     */
    public Map<String, String> getVaules() {
        return this.customVaules;
    }
    
    /**
     * The first value for a key wins. Empty keys or values are ignored, and "cha_id" and
     * "server_id" are rejected: the ids come only from the constructor.
     */
    public void setValue(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.equals("cha_id", key)
                || TextUtils.equals("server_id", key) || customVaules.containsKey(key)) {
            return;
        }
        customVaules.put(key, value);
    }
    
    @Override
    public String toString() {
        return "GPCPaymentPayload{" +
                "characterId='" + characterId + '\'' +
                ", serverId=" + serverId +
                ", customVaules=" + (customVaules == null? "null":customVaules) +
                '}';
    }
}
