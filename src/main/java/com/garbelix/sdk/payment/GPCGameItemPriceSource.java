package com.garbelix.sdk.payment;

/**
 * Where a price was read: live from the store or the gateway, or from a cached catalogue.
 */
public enum GPCGameItemPriceSource {
    GPCGameItemPriceSourceRealTime,
    GPCGameItemPriceSourceCache
}
