package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * Standard price of a freshly loaded catalogue.
 */
public class StandardPrice extends BaseStandardPrice {

    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime;
    }
}
