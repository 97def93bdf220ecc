/*
 * Pairs one pricing contract with the source it came from. Only when the source is real time and
 * the contract is non-null does the constructor build a price adapter over the contract and a tag
 * adapter over that price. isInStorePromotionPriceAvalidable reports that same condition, so
 * callers can check it before using the adapter getters, which otherwise return null.
 */
package com.garbelix.sdk.payment.bean;

import app.payment.billing.internal.price.adapter.PromotionPriceTagAdapter;
import app.payment.billing.internal.price.adapter.PricingContractPriceAdapter;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

public class GPCGameItemPromotionPricing {
    public GPCGameItemPromotionPricing(GPCGameItemPricingContract contract, GPCGameItemPriceSource source) {
        this.contract = contract;
        this.source = source;
        if(source == GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime){
            if(contract!=null){
                // The tag adapter is built from this price adapter, so the two always describe the
                // same contract.
                inStorePromotionPrice = new PricingContractPriceAdapter(contract);
                inStorePromotionPriceTag = new PromotionPriceTagAdapter(inStorePromotionPrice);
            }
        }
    }

    public GPCGameItemPricingContract getContract() {
        return contract;
    }

    public int getContractMode() {
        // Reads the mode through the price adapter rather than the contract field, so it depends
        // on the adapters that only the real-time, non-null case builds.
        return inStorePromotionPrice.getPricingContract().getContractMode();
    }

    public GPCGameItemPromotionPrice getInStorePromotionPrice() {
        return inStorePromotionPrice;
    }

    public GPCPromotionPriceTag getInStorePromotionPriceTag() {
        return inStorePromotionPriceTag;
    }

    public boolean isInStorePromotionPriceAvalidable(){
        return source == GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime && contract != null;
    }
    private GPCGameItemPricingContract contract;
    private GPCGameItemPromotionPrice inStorePromotionPrice;
    private GPCPromotionPriceTag inStorePromotionPriceTag;
    private GPCGameItemPriceSource source;
}
