/*
 * Delegating tag: every method asks the proxy afresh for the tag available at that moment, and a
 * null answer falls back to the localized default text.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

/**
 * The tag an item shows: whichever tag the proxy finds available when asked, else the default
 * text of the item type.
 */
public class PriceTag implements GPCGameItemPriceTag {

    public interface PriceTagProxy {
        GPCGameItemPriceTag getAvailableTagPriceTag();
    }

    public PriceTagProxy proxy;
    public PaymentLocalize paymentLocalize;

    public PriceTag(PriceTagProxy proxy, PaymentLocalize paymentLocalize) {
        this.proxy = proxy;
        this.paymentLocalize = paymentLocalize;
    }

    @Override
    public String getOriginalPriceText() {
        // Each method calls the proxy separately, so getText and getOriginalPriceText may come
        // from different tags if availability changes between the calls.
        GPCGameItemPriceTag tag = proxy.getAvailableTagPriceTag();
        return tag != null ? tag.getOriginalPriceText() : paymentLocalize.getDefaultPriceTagText();
    }

    @Override
    public String getText() {
        GPCGameItemPriceTag tag = proxy.getAvailableTagPriceTag();
        return tag != null ? tag.getText() : paymentLocalize.getDefaultPriceTagText();
    }

    @Override
    public boolean isDiscounted() {
        GPCGameItemPriceTag tag = proxy.getAvailableTagPriceTag();
        // No available tag means not discounted.
        return tag != null && tag.isDiscounted();
    }

    @Override
    public GPCGameItemPriceSource source() {
        GPCGameItemPriceTag tag = proxy.getAvailableTagPriceTag();
        // With no tag available, the source is reported as the cache, never as real time.
        return tag != null ? tag.source() : GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
    }
}
