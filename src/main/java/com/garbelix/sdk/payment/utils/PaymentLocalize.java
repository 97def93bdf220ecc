package com.garbelix.sdk.payment.utils;

/**
 * Price tag settings of one item type: the text shown when an item has no price to show.
 */
public class PaymentLocalize {

    private String defaultPriceTagText;

    public PaymentLocalize(String defaultPriceTagText) {
        this.defaultPriceTagText = defaultPriceTagText;
    }

    public String getDefaultPriceTagText() {
        return defaultPriceTagText;
    }

    public void setDefaultPriceTagText(String defaultPriceTagText) {
        this.defaultPriceTagText = defaultPriceTagText;
    }
}
