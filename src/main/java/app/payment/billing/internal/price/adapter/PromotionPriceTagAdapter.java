/*
 * Presents a promotion price as a price tag. The text is the contract's preformatted price string,
 * and the source is taken from the wrapped price, so a PricingContractPriceAdapter yields
 * real-time.
 */
package app.payment.billing.internal.price.adapter;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPromotionPrice;
import com.garbelix.sdk.payment.bean.GPCPromotionPriceTag;

public class PromotionPriceTagAdapter implements GPCPromotionPriceTag {
    public GPCGameItemPromotionPrice promotionPrice;

    public PromotionPriceTagAdapter(GPCGameItemPromotionPrice promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    @Override
    public String getText() {
        return promotionPrice.getPricingContract().getPrice();
    }

    @Override
    public GPCGameItemPriceSource source() {
        return promotionPrice.source();
    }
}
