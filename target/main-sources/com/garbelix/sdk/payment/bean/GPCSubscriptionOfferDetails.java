package com.garbelix.sdk.payment.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅属性
 */
public class GPCSubscriptionOfferDetails
{
    /**
     * GOOGLE BILLING 5.0
     *
     */
    public final static int TYPE_GOOGLE_BIILING_V5 = 1;
    /**
     * 订阅类型
     */
    private int type;

    /**
     * Stays null until setTags is called; no empty-list default, unlike promotionContracts.
     */
    private List<String> tags;

    private String token;


    private Contract originalContract;
    /**
     * Starts as an empty list, so the getter returns non-null until setPromotionContracts is
     * called with null.
     */
    private List<Contract> promotionContracts = new ArrayList<>();

    public Contract getOriginalContract()
    {
        return originalContract;
    }

    public List<Contract> getPromotionContracts()
    {
        return promotionContracts;
    }

    public List<String> getTags()
    {
        return tags;
    }

    public String getToken()
    {
        return token;
    }

    /**
     * Returns 0 until setType is called; TYPE_GOOGLE_BIILING_V5 (1) is the only type value defined
     * here.
     */
    public int getType()
    {
        return type;
    }

    public void setOriginalContract(Contract originalContract)
    {
        this.originalContract = originalContract;
    }

    public void setPromotionContracts(List<Contract> promotionContracts)
    {
        // Stores the given list as is; it may replace the empty default with null.
        this.promotionContracts = promotionContracts;
    }

    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Price fields of one contract; every field keeps its Java default (0 or null) until its
     * setter runs.
     */
    public static class Contract
    {

        private int billingCycleCount;
        private String billingPeriod;
        private String currencyCode;
        private String price;
        private long priceAmountMicros;
        private int recurrenceMode;

        public int getBillingCycleCount()
        {
            return billingCycleCount;
        }

        public String getBillingPeriod()
        {
            return billingPeriod;
        }

        public String getCurrencyCode()
        {
            return currencyCode;
        }

        public String getPrice()
        {
            return price;
        }

        public long getPriceAmountMicros()
        {
            return priceAmountMicros;
        }

        public int getRecurrenceMode()
        {
            return recurrenceMode;
        }

        public void setBillingCycleCount(int billingCycleCount)
        {
            this.billingCycleCount = billingCycleCount;
        }

        public void setBillingPeriod(String billingPeriod)
        {
            this.billingPeriod = billingPeriod;
        }

        public void setCurrencyCode(String currencyCode)
        {
            this.currencyCode = currencyCode;
        }

        public void setPrice(String price)
        {
            this.price = price;
        }

        public void setPriceAmountMicros(long priceAmountMicros)
        {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setRecurrenceMode(int recurrenceMode)
        {
            this.recurrenceMode = recurrenceMode;
        }
    }

}
