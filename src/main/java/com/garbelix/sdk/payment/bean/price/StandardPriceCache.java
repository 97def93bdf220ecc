/*
 * Same as a live standard price, except that it reports its source as the cache.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * Standard price of a cached catalogue.
 */
public class StandardPriceCache extends BaseStandardPrice {

    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
    }
}
