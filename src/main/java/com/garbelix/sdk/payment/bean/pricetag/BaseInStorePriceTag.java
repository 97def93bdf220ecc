/*
 * Picks a price text in three steps on every call: the store's SKU text when the in-store price
 * exists and is valid, otherwise the preferred tag, otherwise the localized default. Because the
 * check is redone each time and all fields are public, replacing inStorePrice or preferPriceTag
 * changes later answers. source() is left to subclasses.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.bean.price.BaseInStorePrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

/**
 * Tag of the store's price: the store's own price text while the in-store price is valid, else the
 * preferred tag (the standard one), else the default text of the item type.
 */
public abstract class BaseInStorePriceTag implements GPCGameItemPriceTag {

    public int itemId;
    public BaseInStorePrice inStorePrice;
    public GPCGameItemPriceTag preferPriceTag;
    public PaymentLocalize paymentLocalize;

    public BaseInStorePriceTag(int itemId, BaseInStorePrice inStorePrice, GPCGameItemPriceTag preferPriceTag, PaymentLocalize paymentLocalize) {
        this.itemId = itemId;
        this.inStorePrice = inStorePrice;
        this.preferPriceTag = preferPriceTag;
        this.paymentLocalize = paymentLocalize;
    }

    private boolean isInStorePriceValid() {
        return inStorePrice != null && inStorePrice.isPriceValid();
    }

    @Override
    public String getOriginalPriceText() {
        if (isInStorePriceValid()) {
            return inStorePrice.getSkuDetails().getOriginalPrice();
        }
        // With no preferred tag, the original text and the current text are the same default
        // string.
        return preferPriceTag != null ? preferPriceTag.getOriginalPriceText() : paymentLocalize.getDefaultPriceTagText();
    }

    @Override
    public String getText() {
        if (isInStorePriceValid()) {
            return inStorePrice.getSkuDetails().getPrice();
        }
        return preferPriceTag != null ? preferPriceTag.getText() : paymentLocalize.getDefaultPriceTagText();
    }

    @Override
    public boolean isDiscounted() {
        if (isInStorePriceValid()) {
            // Discounted means the store's original amount exceeds its current one, e.g. 4.99 over
            // 2.99; equal amounts count as not discounted.
            return inStorePrice.getOriginalAmount() > inStorePrice.getAmount();
        }
        // Without a valid store price or a preferred tag, the item is never shown as discounted.
        return preferPriceTag != null && preferPriceTag.isDiscounted();
    }
}
