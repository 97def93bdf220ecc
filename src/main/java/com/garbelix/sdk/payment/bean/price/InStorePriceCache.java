/*
 * Store price whose source reports cache; createPrice returns it for the cache source and also for
 * any unrecognised or null source.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;

/**
 * 应用商店中的价格
 */
public class InStorePriceCache extends BaseInStorePrice
{
    public InStorePriceCache(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract)
    {
        super(itemId, skuDetails, contract);
    }

    @Override
    public GPCGameItemPriceSource source()
    {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
    }


}
