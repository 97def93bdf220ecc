package com.garbelix.sdk.payment.flow.composing;

import android.text.TextUtils;

import java.util.List;

/**
 * Loads the catalogue of one user and channel from the gateway; the game codes to load go as the
 * request label, comma separated (empty for all).
 */
public class GPCPaymentCardsLoader extends BasePaymentCardsLoader {

    public List<String> needLoadGameCode;

    public GPCPaymentCardsLoader(String userId, String channelName, List<String> needLoadGameCode) {
        super(userId, channelName);
        this.needLoadGameCode = needLoadGameCode;
    }

    @Override
    public void loadItems(GPCPaymentCardsLoadedListener listener) {
        String label = needLoadGameCode == null ? "" : TextUtils.join(",", needLoadGameCode);
        paymentService.loadItemsAndUserLimit(userId, channelName, label, true, createResultListener(listener));
    }
}
