/*
 * Wraps a pricing contract as a promotion price with no discount. The current and original amounts
 * both come from the contract's micro-unit price, the currency code is passed through unchanged,
 * and the source is always real-time.
 */
package app.payment.billing.internal.price.adapter;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.payment.bean.GPCGameItemPromotionPrice;

public class PricingContractPriceAdapter implements GPCGameItemPromotionPrice {

    public GPCGameItemPricingContract pricingContract;

    public PricingContractPriceAdapter(GPCGameItemPricingContract pricingContract) {
        this.pricingContract = pricingContract;
    }

    @Override
    public double getAmount() {
        // Micros are millionths of a unit, so 1990000 micros gives 1.99; the double divisor keeps
        // the fraction.
        return pricingContract.getPriceAmountMicros() / 1000000d;
    }

    @Override
    public String getCurrency() {
        return pricingContract.getCurrencyCode();
    }

    @Override
    public double getOriginalAmount() {
        // Same value as getAmount, so callers comparing the two see no markdown.
        return pricingContract.getPriceAmountMicros() / 1000000d;
    }

    @Override
    public GPCGameItemPricingContract getPricingContract() {
        return pricingContract;
    }

    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime;
    }
}
