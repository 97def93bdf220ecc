package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant.PaymentType;

import java.util.HashMap;
import java.util.Map;

import paysdk.core.payment.flow.cache.items.PaymentItemsCache;

/**
 * Holds one item cache per payment type for the life of the process, so every payment object of a
 * type sees the items loaded by another.
 */
public class PaymentModule implements Module {

    private final Map<PaymentType, PaymentItemsCache> paymentItemsCaches = new HashMap<>();

    public synchronized PaymentItemsCache getPaymentItemsCacheManager(PaymentType paymentType) {
        PaymentItemsCache cache = paymentItemsCaches.get(paymentType);
        if (cache == null) {
            cache = new PaymentItemsCache();
            paymentItemsCaches.put(paymentType, cache);
        }
        return cache;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String previous, String current) {

    }

    @Override
    public void onUserIdChange(String previous, String current) {

    }

    @Override
    public void onSessionIdChange(String previous, String current) {

    }
}
