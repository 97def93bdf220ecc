/*
 * Store price whose source reports real-time; all pricing behaviour comes from BaseInStorePrice,
 * and createPrice returns it for the real-time source.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;

public class InStorePrice extends BaseInStorePrice
{

    public InStorePrice(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract)
    {
        super(itemId, skuDetails, contract);
    }

    @Override
    public GPCGameItemPriceSource source()
    {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime;
    }
}
