/*
 * A price tag for an in-store item that hands its item id, price, preferred tag and localizer to
 * the base class and reports where its price came from.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.bean.price.BaseInStorePrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

public class InStorePriceTag extends BaseInStorePriceTag {


    public InStorePriceTag(int itemId, BaseInStorePrice inStorePrice, GPCGameItemPriceTag preferPriceTag,
                           PaymentLocalize paymentLocalize) {

        super(itemId, inStorePrice, preferPriceTag, paymentLocalize);

    }

    @Override
    public GPCGameItemPriceSource source() {
        // With no in-store price there is nothing to ask, so the source falls back to the cache
        // value instead of failing on null.
        if (inStorePrice == null) {
            return GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
        }
        return inStorePrice.source();
    }

}
