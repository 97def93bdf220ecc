package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * The price text of a promotion price.
 */
public interface GPCPromotionPriceTag {

    String getText();

    GPCGameItemPriceSource source();
}
