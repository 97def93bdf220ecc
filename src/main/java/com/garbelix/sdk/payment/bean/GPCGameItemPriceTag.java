package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * The price text shown for a game item.
 */
public interface GPCGameItemPriceTag {

    String getOriginalPriceText();

    String getText();

    boolean isDiscounted();

    GPCGameItemPriceSource source();
}
