package com.garbelix.sdk.payment.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an item's present_list: free points given with the item.
 */
public class GPCGameItemPromotion implements Serializable {

    private int freePoints;

    public static GPCGameItemPromotion createFromJson(JSONObject json) throws JSONException {
        GPCGameItemPromotion promotion = new GPCGameItemPromotion();
        promotion.freePoints = json.getInt("point");
        return promotion;
    }

    public int getFreePoints() {
        return freePoints;
    }
}
