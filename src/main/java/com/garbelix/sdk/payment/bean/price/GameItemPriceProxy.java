package com.garbelix.sdk.payment.bean.price;

/**
 * Store price data of an item, read through whatever holds it (store details or a pricing
 * contract).
 */
public interface GameItemPriceProxy {

    String getOriginalPrice();

    long getOriginalPriceAmountMicros();

    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
