/*
 * Exercises GPCGameItemPricing on items parsed from server JSON. The price tag falls back from a
 * valid store price to the standard price from price_cfg, then to the configured default text, and
 * the standard price is chosen by currency. It also parses billing periods and checks how a
 * pricing phase's price, cycle count and recurrence mode set the contract mode and period unit.
 * The default text is set on the PaymentConfiguration singleton, so it reaches every item.
 */
package com.garbelix.sdk.payment.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Price tags (in-store, then standard price by currency, then the default text) and the
 * subscription pricing contracts.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCGameItemPricingTest {

    private static GPCGameItem item(String json) throws Exception {
        return GPCGameItem.createFromJsonV2(new JSONObject(json), true);
    }

    private static GPCPaymentClientSkuDetails storeDetails(String price, long micros) {
        GPCPaymentClientSkuDetails details = new GPCPaymentClientSkuDetails();
        details.setPrice(price);
        details.setPriceAmountMicros(micros);
        // Original and current price are equal, so the tag is not discounted.
        details.setOriginalPrice(price);
        details.setOriginalPriceAmountMicros(micros);
        details.setPriceCurrencyCode("USD");
        return details;
    }

    @Test
    public void priceTagPrefersStorePriceThenStandardPriceThenDefaultText() throws Exception {
        PaymentConfiguration.sharedInstance().setGameItemDefaultPriceTagText("See store");
        // The present_list points add up to the free points: 10 + 5 = 15.
        GPCGameItem priced = item("{\"id\":1,\"name\":\"a\",\"point\":1,\"category\":1,\"type\":1,\"present_list\":[{\"point\":10},{\"point\":5}],\"price_cfg\":{\"USD\":0.99,\"EUR\":0.89}}");
        GPCGameItem unpriced = item("{\"id\":2,\"name\":\"b\",\"point\":1,\"category\":1,\"type\":1}");

        assertEquals(15, priced.getFreePoints().intValue());
        assertEquals("USD 0.99", priced.getPricing().getPriceTag().getText());
        assertEquals("See store", unpriced.getPricing().getPriceTag().getText());

        // An empty price string with 0 micros is not taken, so the tag stays on the USD standard
        // price.
        priced.getPricing().createInStorePrice(storeDetails("", 0).createGameItemPriceProxy(), null, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);
        assertEquals("an empty store price is not valid", "USD 0.99", priced.getPricing().getPriceTag().getText());

        priced.getPricing().createInStorePrice(storeDetails("$1.09", 1090000).createGameItemPriceProxy(), null, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);
        assertEquals("$1.09", priced.getPricing().getPriceTag().getText());
        // The amount comes from micros: 1090000 / 1,000,000 = 1.09.
        assertEquals(1.09, priced.getPricing().getInStorePrice().getAmount(), 1e-9);
        assertFalse(priced.getPricing().getPriceTag().isDiscounted());

        // The item reads the default text each time its tag is asked for, so the change reaches
        // unpriced without reloading.
        PaymentConfiguration.getInstance().setGameItemDefaultPriceTagText("Free");
        assertEquals("the default text reaches items already loaded", "Free", unpriced.getPricing().getPriceTag().getText());
    }

    @Test
    public void standardPriceChoosesCachedThenCurrentCurrencyThenUsd() throws Exception {
        GPCGameItemPricing pricing = item("{\"id\":3,\"name\":\"c\",\"point\":1,\"category\":1,\"type\":1,\"price_cfg\":{\"USD\":4.99,\"EUR\":4.49}}").getPricing();

        // With no locale currency, null falls back to USD 4.99.
        assertEquals("no device locale to read: USD", "USD", pricing.getStandardPrice(null).getCurrency());
        assertEquals(4.49, pricing.getStandardPrice("EUR").getAmount(), 1e-9);
        // An empty currency also falls back to USD; the text is the currency code, a space, then
        // the amount.
        assertEquals("USD 4.99", pricing.getStandardPriceTag("").getText());
        assertTrue(pricing.isStandardPriceAvailable("EUR"));
        assertFalse(pricing.isStandardPriceAvailable("JPY"));
        // A currency missing from price_cfg gives a price with amount -1 rather than null.
        assertEquals(-1.0, pricing.getStandardPrice("JPY").getAmount(), 0);
        assertEquals("USD", pricing.getStandardPrice(null).getCurrency());
    }

    /**
     * Builds one pricing phase whose price text is always p.
     */
    private static GPCSubscriptionOfferDetails.Contract phase(String period, long micros, int cycles, int recurrence) {
        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
        contract.setBillingPeriod(period);
        contract.setPrice("p");
        contract.setPriceAmountMicros(micros);
        contract.setBillingCycleCount(cycles);
        contract.setRecurrenceMode(recurrence);
        return contract;
    }

    @Test
    public void billingPeriodParsesYearsMonthsWeeksDays() {
        // Each unit is read separately: P1Y2M3W4D gives 1 year, 2 months, 3 weeks and 4 days.
        GPCGameItemPricingContract.BillingPeriod period = GPCGameItemPricingContract.BillingPeriod.parse("P1Y2M3W4D");
        assertEquals(1, GPCGameItemPricingContract.BillingPeriod.getYears(period));
        assertEquals(2, GPCGameItemPricingContract.BillingPeriod.getMonths(period));
        assertEquals(3, GPCGameItemPricingContract.BillingPeriod.getWeeks(period));
        assertEquals(4, GPCGameItemPricingContract.BillingPeriod.getDays(period));
        // A leading minus negates the parts, so -P2W gives -2 weeks.
        assertEquals(-2, GPCGameItemPricingContract.BillingPeriod.getWeeks(GPCGameItemPricingContract.BillingPeriod.parse("-P2W")));
        // Null for no units, for a time part after T, and for a count past int range.
        assertNull(GPCGameItemPricingContract.BillingPeriod.parse("P"));
        assertNull(GPCGameItemPricingContract.BillingPeriod.parse("PT1H"));
        assertNull(GPCGameItemPricingContract.BillingPeriod.parse("P99999999999D"));
    }

    @Test
    public void contractModeAndUnitFollowThePricingPhase() {
        // Recurrence 1 with a price is general mode; P1M2W reports unit month and 1 unit, the
        // weeks not counted.
        GPCGameItemPricingContract general = GPCGameItemPricingContract.create("t", Arrays.asList("base"), phase("P1M2W", 9990000, 0, 1));
        assertEquals(GPCGameItemPricingContract.GPCPricingContractModeGeneral, general.getContractMode());
        assertEquals(GPCGameItemPricingContract.GPCPricingContractPeriodUnitMonth, general.getUnit());
        assertEquals(1, general.getNumberOfUnits());
        // 9990000 micros gives 9.99.
        assertEquals(9.99, new app.payment.billing.internal.price.adapter.PricingContractPriceAdapter(general).getAmount(), 1e-9);

        // Recurrence 2 with price 0 is trial; with a price, 1 cycle gives single discount and 3
        // cycles multiple discount.
        GPCGameItemPricingContract trial = GPCGameItemPricingContract.create("t", null, phase("P1W", 0, 3, 2));
        assertEquals(GPCGameItemPricingContract.GPCPricingContractModeTrial, trial.getContractMode());
        assertEquals(GPCGameItemPricingContract.GPCPricingContractPeriodUnitWeek, trial.getUnit());
        assertEquals(GPCGameItemPricingContract.GPCPricingContractModeSingleDisount,
                GPCGameItemPricingContract.create("t", null, phase("P1Y", 100, 1, 2)).getContractMode());
        assertEquals(GPCGameItemPricingContract.GPCPricingContractModeMultipleDiscount,
                GPCGameItemPricingContract.create("t", null, phase("P3D", 100, 3, 2)).getContractMode());
        GPCGameItemPricingContract broken = GPCGameItemPricingContract.create("t", null, phase(null, 100, 1, 2));
        // A null period gives -1 units, and create still returns a contract.
        assertEquals("a missing period is an error, not a parse failure", -1, broken.getNumberOfUnits());

        GPCGameItemPromotionPricing promotion = new GPCGameItemPromotionPricing(trial, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);
        assertTrue(promotion.isInStorePromotionPriceAvalidable());
        assertEquals("p", promotion.getInStorePromotionPriceTag().getText());
        // The promotion counts as available only from a real-time source; the same trial read from
        // the cache does not.
        assertFalse(new GPCGameItemPromotionPricing(trial, GPCGameItemPriceSource.GPCGameItemPriceSourceCache).isInStorePromotionPriceAvalidable());
    }
}
