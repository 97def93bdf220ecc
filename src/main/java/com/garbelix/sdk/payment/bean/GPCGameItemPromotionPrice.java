package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * The price of a promotion phase of a subscription offer.
 */
public interface GPCGameItemPromotionPrice {

    double getAmount();

    String getCurrency();

    double getOriginalAmount();

    GPCGameItemPricingContract getPricingContract();

    GPCGameItemPriceSource source();
}
