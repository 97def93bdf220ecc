/*
 * Base for prices taken from an app store item: wraps a GameItemPriceProxy and a pricing contract
 * for one item id and turns the proxy's micro-unit amounts into doubles. createPrice picks the
 * concrete subclass from a GPCGameItemPriceSource, and the two subclasses differ only in the
 * source they report.
 */
package com.garbelix.sdk.payment.bean.price;

import android.text.TextUtils;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPrice;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.util.LogUtils;

/**
 * 应用商店中的价格基类
 */
public abstract class BaseInStorePrice  implements GPCGameItemPrice
{
    private static final String TAG = "BaseInStorePrice";
    public int itemId;

    public GPCGameItemPricingContract contract;

    public BaseInStorePrice(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract)
    {
        this.itemId = itemId;
        this.skuDetails = skuDetails;
        this.contract = contract;
    }

    public boolean isPriceValid()
    {
        // getAmount, getCurrency and getOriginalAmount read skuDetails without a null check, so
        // call this first when the proxy may be null or unfilled.
        if (skuDetails == null || TextUtils.isEmpty(skuDetails.getPrice()))
        {
            return false;
        }
        return true;
    }

    public GameItemPriceProxy skuDetails;

    public GameItemPriceProxy getSkuDetails()
    {
        return skuDetails;
    }

    @Override
    public double getAmount()
    {
        // Multiplying by 1.0 makes the division floating point, so 1_990_000 micros gives 1.99
        // rather than 1.
        return skuDetails.getPriceAmountMicros() * 1.0 / 1_000_000;
    }

    @Override
    public String getCurrency()
    {
        return skuDetails.getPriceCurrencyCode();
    }

    @Override
    public double getOriginalAmount()
    {
        return skuDetails.getOriginalPriceAmountMicros() * 1.0 / 1_000_000;
    }

    @Override
    public GPCGameItemPricingContract getPriceContract()
    {
        return contract;
    }

    /**
     * A null or unrecognised source is logged and falls through to the cache variant, the same
     * class chosen for the cache source.
     */
    public static synchronized BaseInStorePrice createPrice(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract pricingContract, GPCGameItemPriceSource source)
    {
        if (GPCGameItemPriceSource.GPCGameItemPriceSourceCache == source)
        {
            return new InStorePriceCache(itemId, skuDetails, pricingContract);
        }
        else if (GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == source)
        {
            return new InStorePrice(itemId, skuDetails, pricingContract);
        }
        else
        {
            LogUtils.e(TAG, "UNKNOWN:" + source);
        }
        return new InStorePriceCache(itemId, skuDetails, pricingContract);
    }
}
