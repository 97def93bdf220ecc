/*
 * Holds an item's prices from two sources: a standard price parsed from server JSON and an
 * in-store price attached later with createInStorePrice, each paired with a price tag. The
 * combined priceTag wraps a proxy that picks which tag to show; the proxy reads the pricing fields
 * each time it is asked, so a price attached after construction is picked up without rebuilding
 * it. Tag configuration comes from PaymentConfiguration for the item's type.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.price.BaseInStorePrice;
import com.garbelix.sdk.payment.bean.price.BaseStandardPrice;
import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.sdk.payment.bean.pricetag.BaseInStorePriceTag;
import com.garbelix.sdk.payment.bean.pricetag.BaseStandardPriceTag;
import com.garbelix.sdk.payment.bean.pricetag.InStorePriceTag;
import com.garbelix.sdk.payment.bean.pricetag.PriceTag;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.util.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品价格实体
 */

public class GPCGameItemPricing implements Serializable {

    private static final String TAG = "GPCGameItemPricing";

    /**
     * Public mutable fields; the factories and createInStorePrice fill them.
     */
    public int itemId;
    public int itemType;
    public BaseInStorePrice inStorePrice;
    public BaseInStorePriceTag inStorePriceTag;
    public BaseStandardPrice standardPrice;
    public BaseStandardPriceTag standardPriceTag;

    public PriceTag priceTag;

    /**
     * Builds pricing with no standard price or tag; until a valid in-store price is attached, the
     * proxy returns null.
     */
    public static GPCGameItemPricing create(int itemId, int itemType) {
        GPCGameItemPricing pricing = new GPCGameItemPricing();

        pricing.itemId = itemId;
        pricing.itemType = itemType;
        pricing.priceTag = new PriceTag(new PriceTag.PriceTagProxy() {
            @Override
            public GPCGameItemPriceTag getAvailableTagPriceTag() {
                // Reads the field at call time, so it sees an in-store price set later by
                // createInStorePrice.
                if (pricing.inStorePrice != null && pricing.inStorePrice.isPriceValid()) {
                    LogUtils.d(TAG, "inStorePrice source:" + pricing.inStorePriceTag.source());
                    return pricing.inStorePriceTag;
                }

                LogUtils.e(TAG, "AvailableTagPriceTag is null");

                return null;
            }
        }, PaymentConfiguration.getInstance().getPriceTagConfig(itemType));

        return pricing;
    }

    /**
     * Builds the standard price from the JSON with the given source, then its tag, then an
     * in-store tag created with no in-store price and the standard tag; the order matters because
     * each step uses the one before.
     */
    public static GPCGameItemPricing create(int itemId, int itemType, JSONObject jsonObject, GPCGameItemPriceSource priceSource) {
        GPCGameItemPricing pricing = new GPCGameItemPricing();

        pricing.itemId = itemId;
        pricing.itemType = itemType;
        pricing.standardPrice = BaseStandardPrice.fromJson(itemId, jsonObject, priceSource);
        pricing.standardPriceTag = BaseStandardPriceTag.create(itemId, pricing.standardPrice, PaymentConfiguration.getInstance().getPriceTagConfig(itemType), priceSource);
        pricing.inStorePriceTag = new InStorePriceTag(itemId, null, pricing.standardPriceTag, PaymentConfiguration.getInstance().getPriceTagConfig(itemType));
        pricing.priceTag = new PriceTag(new PriceTag.PriceTagProxy() {
            @Override
            public GPCGameItemPriceTag getAvailableTagPriceTag() {
                // Preference order: a valid in-store price, then a standard price with an amount,
                // then a wrapper around the standard tag.
                if (pricing.inStorePrice != null && pricing.inStorePrice.isPriceValid()) {
                    LogUtils.d(TAG, "inStorePrice source:" + pricing.inStorePriceTag.source());
                    return pricing.inStorePriceTag;
                }

                if (pricing.standardPrice != null && pricing.standardPrice.hasAmount()) {
                    LogUtils.d(TAG, "standardPrice source:" + pricing.standardPrice.source());
                    return pricing.standardPriceTag;
                }

                // Fall back to a tag that delegates to the standard price tag
                GPCGameItemPriceTag priceTag = new GPCGameItemPriceTag() {
                    @Override
                    public String getOriginalPriceText() {
                        return pricing.standardPriceTag.getOriginalPriceText();
                    }

                    @Override
                    public String getText() {
                        return pricing.standardPriceTag.getText();
                    }

                    @Override
                    public boolean isDiscounted() {
                        return pricing.standardPriceTag.isDiscounted();
                    }

                    @Override
                    public GPCGameItemPriceSource source() {
                        return pricing.standardPriceTag.source();
                    }
                };

                LogUtils.e(TAG, "AvailableTagPriceTag is null");

                return priceTag;
            }
        }, PaymentConfiguration.getInstance().getPriceTagConfig(itemType));

        return pricing;
    }

    /**
     * Replaces both in-store fields; the tag receives standardPriceTag, which is null when this
     * pricing came from the two-argument create.
     */
    public void createInStorePrice(GameItemPriceProxy details, GPCGameItemPricingContract inStorePriceContract, GPCGameItemPriceSource inStorePriceSource) {
        inStorePrice = BaseInStorePrice.createPrice(itemId, details, inStorePriceContract, inStorePriceSource);
        inStorePriceTag = new InStorePriceTag(itemId, inStorePrice, standardPriceTag, PaymentConfiguration.getInstance().getPriceTagConfig(itemType));
    }

    /**
     * 获取应用商店的价格
     */
    public GPCGameItemPrice getInStorePrice() {
        return inStorePrice;
    }

    public GPCGameItemPriceTag getInStorePriceTag() {
        return inStorePriceTag;
    }

    public GPCGameItemPriceTag getPriceTag() {
        return priceTag;
    }

    /**
     * 获取标准商城某种货币格式的价格
     * @param currencyCode 货币码
     */
    public GPCGameItemPrice getStandardPrice(String currencyCode) {
        // Sets the currency on the shared standard price object, so the choice persists for later
        // callers, including getStandardPriceTag; returns null when there is no standard price.
        if (standardPrice != null) {
            standardPrice.setCurrrentCurrency(currencyCode);
        }

        return standardPrice;
    }

    /**
     * The currency is set on the price object, not on the returned tag.
     */
    public GPCGameItemPriceTag getStandardPriceTag(String currencyCode) {
        if (standardPrice != null) {
            standardPrice.setCurrrentCurrency(currencyCode);
        }

        return standardPriceTag;
    }

    /**
     * 应用商店商品信息是否可用
     */
    public boolean isInStorePriceAvailable() {
        // True only when an in-store price has been attached and reports itself valid.
        return inStorePrice != null && inStorePrice.isPriceValid();
    }

    /**
     * 获取标准商城某种货币格式的价格是否可用
     * @param currencyCode 货币码
     */
    public boolean isStandardPriceAvailable(String currencyCode) {
        // False when no standard price exists, such as after the two-argument create.
        return standardPrice != null && standardPrice.isCurrencySupported(currencyCode);
    }
}
