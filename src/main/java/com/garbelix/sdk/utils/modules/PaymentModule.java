package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.GPCSDKConstant.PaymentType;

import java.util.HashMap;
import java.util.Map;

import paysdk.core.payment.flow.cache.items.PaymentItemsCache;

/**
 * Holds one item cache per payment type for the life of the process, so every payment object of a
 * type sees the items loaded by another.
 */
public class PaymentModule extends BaseModule {

    private final Map<PaymentType, PaymentItemsCache> paymentItemsCaches = new HashMap<>();

    public synchronized PaymentItemsCache getPaymentItemsCacheManager(PaymentType paymentType) {
        PaymentItemsCache cache = paymentItemsCaches.get(paymentType);
        if (cache == null) {
            cache = new PaymentItemsCache();
            paymentItemsCaches.put(paymentType, cache);
        }
        return cache;
    }
}
