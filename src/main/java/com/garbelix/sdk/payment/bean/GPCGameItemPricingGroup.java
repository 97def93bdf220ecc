/*
 * Plain holder pairing one GPCGameItemPricing with a list of promotion pricings; the list starts
 * empty, but setPromotionPrices stores whatever reference it gets, including null.
 */
package com.garbelix.sdk.payment.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores pricing data of the default pricing and other related pricing data.
 */
public class GPCGameItemPricingGroup {
    private GPCGameItemPricing price;
    private List<GPCGameItemPromotionPricing> promotionPrices = new ArrayList<>();

    public GPCGameItemPricing getPrice() {
        return price;
    }

    public List<GPCGameItemPromotionPricing> getPromotionPrices() {
        return promotionPrices;
    }

    public void setPrice(GPCGameItemPricing price) {
        this.price = price;
    }

    public void setPromotionPrices(List<GPCGameItemPromotionPricing> promotionPrices) {
        this.promotionPrices = promotionPrices;
    }
}
