package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * A price of a game item in one currency.
 */
public interface GPCGameItemPrice {

    double getAmount();

    String getCurrency();

    double getOriginalAmount();

    GPCGameItemPricingContract getPriceContract();

    GPCGameItemPriceSource source();
}
