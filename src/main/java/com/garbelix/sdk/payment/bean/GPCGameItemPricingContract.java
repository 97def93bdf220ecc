/*
 * Turns one GPCSubscriptionOfferDetails.Contract pricing entry into a flat record. create copies
 * price, micros, currency and tags as given. It then parses the entry's ISO 8601 billing period
 * with the nested BillingPeriod to keep a single unit and count. Finally it classifies the entry
 * into one of the contract-mode constants from its recurrence mode, price and cycle count. The
 * result is read through getters or through a GameItemPriceProxy view that reads the live fields
 * on each call. Problems in parsing or classification are logged, not thrown, and leave fields at
 * their defaults.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GPCGameItemPricingContract {
    private static final String TAG = "GPCGameItemPricingContract";

    /**
     * Contract modes chosen by create; General is 0, which is also the int default, so a contract
     * whose mode could not be classified reads as General.
     */
    public static final int GPCPricingContractModeGeneral = 0;
    public static final int GPCPricingContractModeTrial = 1;
    public static final int GPCPricingContractModeSingleDisount = 2;
    public static final int GPCPricingContractModeMultipleDiscount = 3;

    /**
     * Period units chosen by create from the largest non-zero part of the billing period; Day is 0
     * and is also what unit reads when no unit was set.
     */
    public static final int GPCPricingContractPeriodUnitDay = 0;
    public static final int GPCPricingContractPeriodUnitWeek = 1;
    public static final int GPCPricingContractPeriodUnitMonth = 2;
    public static final int GPCPricingContractPeriodUnitYear = 3;
    /**
     * Starts as an empty list, but setPromotionTags stores the given reference as is, so after
     * create this is the caller's list, or null if null was passed.
     */
    private List<String> promotionTags = new ArrayList<String>();

    private String offerToken;

    /**
     * Each proxy getter calls back into this instance when invoked, so later setter calls show
     * through the proxy; there is no separate original price, so the original price and micros
     * equal the current ones.
     */
    public GameItemPriceProxy createGameItemPriceProxy() {
        return new GameItemPriceProxy() {
            @Override
            public String getOriginalPrice() {
                return getPrice();
            }

            @Override
            public long getOriginalPriceAmountMicros() {
                return getPriceAmountMicros();
            }

            @Override
            public String getPrice() {
                return GPCGameItemPricingContract.this.getPrice();
            }

            @Override
            public long getPriceAmountMicros() {
                return GPCGameItemPricingContract.this.getPriceAmountMicros();
            }

            @Override
            public String getPriceCurrencyCode() {
                return GPCGameItemPricingContract.this.getCurrencyCode();
            }
        };
    }

    /**
     * ISO 8601 period made of years, months, weeks and days.
     */
    public static class BillingPeriod {
        /**
         * An optional overall sign, then P, then optional signed year, month, week and day counts
         * in that fixed order, matched without regard to case; since parse uses matches(), the
         * whole text must fit, so a time part such as PT1H or parts out of order are rejected.
         */
        private static final Pattern pattern = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE);
        private int years, months, weeks, days;

        public static int getDays(BillingPeriod period) {
            return period.days;
        }

        public static int getMonths(BillingPeriod period) {
            return period.months;
        }

        public static int getWeeks(BillingPeriod period) {
            return period.weeks;
        }

        public static int getYears(BillingPeriod period) {
            return period.years;
        }


        /**
         * Returns null when the text does not match, when no part is present, or when a number
         * fails to parse (for example one too large for an int), the last being logged. For
         * example "P1Y2M" gives years 1, months 2, weeks 0 and days 0, and "-P3W" gives weeks -3.
         */
        public static BillingPeriod parse(CharSequence text) {
            Matcher matcher = pattern.matcher(text);
            try {
                if (matcher.matches()) {
                    BillingPeriod period = new BillingPeriod();
                    int sign = "-".equals((matcher.group(1))) ? -1 : 1;
                    String years = matcher.group(2);
                    String months = matcher.group(3);
                    String weeks = matcher.group(4);
                    String days = matcher.group(5);
                    // "P" alone matches the pattern with every group null, so this check is what
                    // rejects it.
                    if (years != null || months != null || days != null || weeks != null) {
                        period.years = parseNumber(text, years, sign);
                        period.months = parseNumber(text, months, sign);
                        period.weeks = parseNumber(text, weeks, sign);
                        period.days = parseNumber(text, days, sign);
                        return period;
                    }

                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            return null;
        }

        /**
         * A missing part counts as zero; the leading sign applies to every part.
         */
        private static int parseNumber(CharSequence text, String str, int mul) {
            if (str == null) {
                return 0;
            }
            // The part keeps its own sign and is then multiplied by the leading one, so "-P-2D"
            // gives days 2.
            return Integer.parseInt(str) * mul;
        }
    }

    /**
     * Display fields are copied straight from pricing before anything is parsed, so they are set
     * even when period parsing or mode selection fails; the record is returned in every case.
     */
    public static GPCGameItemPricingContract create(String offerToken, List<String> tags, GPCSubscriptionOfferDetails.Contract pricing) {
        GPCGameItemPricingContract ret = new GPCGameItemPricingContract();
        ret.setOfferToken(offerToken);
        ret.setPromotionTags(tags);
        ret.setPrice(pricing.getPrice());
        ret.setPriceAmountMicros(pricing.getPriceAmountMicros());
        ret.setCurrencyCode(pricing.getCurrencyCode());
        ret.setOriginalBillingPeriod(pricing.getBillingPeriod());
        ret.setNumberOfPeriods(pricing.getBillingCycleCount());
        try {
            BillingPeriod billingPeriod = BillingPeriod.parse(pricing.getBillingPeriod());
            // Only the largest non-zero part is kept: "P1Y6M" yields unit Year with 1 unit and
            // drops the six months, while "P2W" yields unit Week with 2 units.
            if (billingPeriod != null) {
                if (BillingPeriod.getYears(billingPeriod) != 0) {
                    ret.setUnit(GPCPricingContractPeriodUnitYear);
                    ret.setNumberOfUnits(BillingPeriod.getYears(billingPeriod));
                } else if (BillingPeriod.getMonths(billingPeriod) != 0) {
                    ret.setUnit(GPCPricingContractPeriodUnitMonth);
                    ret.setNumberOfUnits(BillingPeriod.getMonths(billingPeriod));
                } else if (BillingPeriod.getWeeks(billingPeriod) != 0) {
                    ret.setUnit(GPCPricingContractPeriodUnitWeek);
                    ret.setNumberOfUnits(BillingPeriod.getWeeks(billingPeriod));
                } else if (BillingPeriod.getDays(billingPeriod) != 0) {
                    ret.setUnit(GPCPricingContractPeriodUnitDay);
                    ret.setNumberOfUnits(BillingPeriod.getDays(billingPeriod));
                } else {
                    // An all-zero period such as "P0D" parses but leaves unit and numberOfUnits at
                    // their defaults, Day and 0.
                    LogUtils.e(TAG, "BillingPeriod parse unknown " + pricing.getBillingPeriod());
                }
            } else {
                LogUtils.e(TAG, "BillingPeriod parse error " + pricing.getBillingPeriod());
            }
        } catch (Throwable e) {
            // Anything thrown here marks the count as -1 and leaves unit at its default. This
            // includes a null period string, which fails in pattern.matcher before parse's own
            // try.
            LogUtils.e(TAG, "", e);
            ret.setNumberOfUnits(-1);
        }
        // recurrence mode 1: infinite recurring, 2: finite recurring
        if (1 == pricing.getRecurrenceMode()) {
            ret.setContractMode(GPCPricingContractModeGeneral);
        } else if (2 == pricing.getRecurrenceMode()) {
            // Within finite recurrence a zero price means Trial whatever the cycle count; a paid
            // entry is MultipleDiscount for more than one cycle and SingleDisount for exactly one,
            // so 3 cycles at a non-zero price gives MultipleDiscount.
            if (0 == pricing.getPriceAmountMicros()) {
                ret.setContractMode(GPCPricingContractModeTrial);
            } else {
                if (1 < pricing.getBillingCycleCount()) {
                    ret.setContractMode(GPCPricingContractModeMultipleDiscount);
                } else if (1 == pricing.getBillingCycleCount()) {
                    ret.setContractMode(GPCPricingContractModeSingleDisount);
                } else {
                    // A cycle count of zero or less is only logged, leaving contractMode at 0,
                    // which reads as General.
                    LogUtils.e(TAG, "ContractMode error mode: " + pricing.getRecurrenceMode() + ", CycleCount:" + pricing.getBillingCycleCount());
                }
            }
        } else {
            // Any recurrence mode other than 1 or 2 is only logged, so this contract also reads as
            // General.
            LogUtils.e(TAG, "ContractMode error mode: " + pricing.getRecurrenceMode());
        }
        return ret;
    }

    public int getContractMode() {
        return contractMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getNumberOfPeriods() {
        return numberOfPeriods;
    }

    public int getNumberOfUnits() {
        return numberOfUnits;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getOriginalBillingPeriod() {
        return originalBillingPeriod;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public List<String> getPromotionTags() {
        return promotionTags;
    }

    public int getUnit() {
        return unit;
    }

    public void setContractMode(int contractMode) {
        this.contractMode = contractMode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setNumberOfPeriods(int numberOfPeriods) {
        this.numberOfPeriods = numberOfPeriods;
    }

    public void setNumberOfUnits(int numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public void setOriginalBillingPeriod(String originalBillingPeriod) {
        this.originalBillingPeriod = originalBillingPeriod;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPromotionTags(List<String> promotionTags) {
        this.promotionTags = promotionTags;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    private int contractMode;
    private String currencyCode;
    /**
     * Copied unchanged from the billing cycle count.
     */
    private int numberOfPeriods;
    /**
     * Count of the chosen unit; 0 when no part of the period was non-zero and -1 when reading the
     * period threw.
     */
    private int numberOfUnits;
    /**
     * The raw period text as received, kept even when it could not be parsed.
     */
    private String originalBillingPeriod;
    private String price;
    private long priceAmountMicros;
    private int unit;
}
