/*
 * Formats a standard price into a tag built through create, which sets every field; the source is
 * whatever the caller passes and is not derived from the price.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.bean.price.BaseStandardPrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

import java.util.Locale;

/**
 * Tag of the platform's standard price, as "currency amount" (e.g. "USD 0.99"), or the default
 * text of the item type when the price has no amount in the chosen currency.
 */
public class BaseStandardPriceTag implements GPCGameItemPriceTag {

    public int itemId;
    public BaseStandardPrice standardPrice;
    public PaymentLocalize paymentLocalize;
    public GPCGameItemPriceSource priceSource;

    public static BaseStandardPriceTag create(int itemId, BaseStandardPrice standardPrice, PaymentLocalize paymentLocalize, GPCGameItemPriceSource priceSource) {
        BaseStandardPriceTag tag = new BaseStandardPriceTag();
        tag.itemId = itemId;
        tag.standardPrice = standardPrice;
        tag.paymentLocalize = paymentLocalize;
        tag.priceSource = priceSource;
        return tag;
    }

    @Override
    public String getOriginalPriceText() {
        // A standard price has no separate original price, so both texts match and isDiscounted
        // always returns false.
        return getText();
    }

    @Override
    public String getText() {
        // A null price is handled like a price with no amount.
        if (standardPrice == null || !standardPrice.hasAmount()) {
            return paymentLocalize.getDefaultPriceTagText();
        }
        // Locale.US fixes the decimal point and two decimals: currency "EUR" with amount 1.5 gives
        // "EUR 1.50", and 0.999 rounds to "EUR 1.00".
        return String.format(Locale.US, "%s %.2f", standardPrice.getCurrency(), standardPrice.getAmount());
    }

    @Override
    public boolean isDiscounted() {
        return false;
    }

    @Override
    public GPCGameItemPriceSource source() {
        return priceSource;
    }
}
