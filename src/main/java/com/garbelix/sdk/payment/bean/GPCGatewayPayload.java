/*
 * Builds the payload string attached to purchase requests. generateInAppItemPayload fills
 * character and server either from a GPCPaymentPayload or, when none is given, from the configured
 * game delegate. It then adds the user id and an order type code and serializes the result through
 * toJSONObject. generateSubItemPayload wraps that string, with a user id and game id, in an outer
 * JSON object. All JSON failures are logged and whatever was built so far is returned.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCGatewayPayload {

    private static final String TAG = "GPCGatewayPayload";
    /**
     * Order type codes written under "pm_type"; FRAUD_REPAY_ORDER_TYPE also carries an rmid.
     */
    public static final String NORMAL_ORDER_TYPE = "1";
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";
    private String userId;
    private int serverId;
    private String characterId;
    private String itemId;
    private String orderType;
    private String rmId;
    private Map<String, String> customInfo;

    public static String generateInAppItemPayload(String userId, GPCSDKConstant.OrderType orderType, String rmid, GPCPaymentPayload customPayload) {
        GPCGatewayPayload payload = new GPCGatewayPayload();
        // A given custom payload replaces the delegate lookup entirely: its server id is always
        // used and its character id only when non-null.
        if (customPayload != null) {
            if (customPayload.getCharId() != null) {
                payload.setCharacterId(customPayload.getCharId());
            }
            // The custom values go into customInfo and are later written as top-level JSON keys.
            payload.setServerId(customPayload.getServerId());
            payload.setCustomInfo(customPayload.getVaules());
        } else {
            // no custom payload given, fall back to the game delegate's character and server
            GPCGameDelegate gameDelegate = GPCConfigurationManager.sharedInstance().configuration().getGameDelegate();
            // With neither a custom payload nor a delegate, serverId stays 0 and characterId stays
            // null.
            if (gameDelegate != null) {
                GPCCharacter character = gameDelegate.getCharacter();
                if (character != null) {
                    if (character.getCharId() != null) {
                        payload.setCharacterId(character.getCharId());
                    }
                }
                GPCServerInfo serverInfo = gameDelegate.getServerInfo();
                if (serverInfo != null) {
                    payload.setServerId(serverInfo.getServerId());
                }
            }
        }

        payload.setUserId(userId);

        // Any other order type, including null as passed by generateSubItemPayload, yields
        // NORMAL_ORDER_TYPE and leaves rmId unset.
        if (orderType == GPCSDKConstant.OrderType.FRAUD_REPAY) {
            payload.setOrderType(FRAUD_REPAY_ORDER_TYPE);
            payload.setRmId(rmid);
        } else {
            payload.setOrderType(NORMAL_ORDER_TYPE);
        }


        return payload.toJson();
    }

    /**
     * used to generate payload in Subscription calling
     *
     * @param paymentPayload game set custom info
     */
    public static String generateSubItemPayload(String userId, String gameId, GPCPaymentPayload paymentPayload) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u_id", userId);
            jsonObject.put("game_id", gameId);
            // The nested payload is put as a string, so it is stored as escaped JSON text rather
            // than as a nested object.
            jsonObject.put("payload", generateInAppItemPayload(userId, null, "", paymentPayload));
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }
        return jsonObject.toString();
    }

    public String getCharacterId() {
        return characterId;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Neither generator sets itemId, so "game_item_id" normally stays out, since putting a null
     * value removes the key. A null characterId or rmId is left out the same way, while serverId
     * is always written, as 0 when unset.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u_id", userId);
            jsonObject.put("server_id", serverId);
            jsonObject.put("cha_id", characterId);
            jsonObject.put("game_item_id", itemId);
            jsonObject.put("pm_type", orderType);
            jsonObject.put("rmid", rmId);
            // Custom keys are written after the fixed ones, so a custom key such as "u_id"
            // overwrites the fixed value of the same name.
            if (customInfo != null && customInfo.size() > 0) {
                for (String key : customInfo.keySet()) {
                    jsonObject.put(key, customInfo.get(key));
                }
            }
        } catch (JSONException e) {
            // Logs every field so the failed payload can be reconstructed, and still returns the
            // object with the keys put before the failure.
            LogUtils.e(TAG, "", e);
            LogUtils.e(TAG, "failed to toJson:");
            LogUtils.e(TAG, "userId: " + userId);
            LogUtils.e(TAG, "serverId: " + serverId);
            LogUtils.e(TAG, "characterId: " + characterId);
            LogUtils.e(TAG, "itemId: " + itemId);
            LogUtils.e(TAG, "orderType: " + orderType);
            LogUtils.e(TAG, "rmid: " + rmId);
            if (customInfo != null && customInfo.size() > 0) {
                for (String key : customInfo.keySet()) {
                    LogUtils.e(TAG, key + ": " + customInfo.get(key));
                }
            }
        }

        return jsonObject;
    }

    public String toJson() {
        JSONObject jsonObject = toJSONObject();
        return jsonObject.toString();
    }

}
