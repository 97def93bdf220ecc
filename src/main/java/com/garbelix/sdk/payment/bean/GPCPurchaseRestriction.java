package com.garbelix.sdk.payment.bean;

import java.io.Serializable;

/**
 * Purchase caps of a restricted user: single, daily and monthly amounts with the text shown
 * when a cap is reached.
 */
public class GPCPurchaseRestriction implements Serializable {

    private double single;
    private double daily;
    private double monthly;
    private GPCPurchaseRestrictionText text;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getDaily() {
        return daily;
    }

    public void setDaily(double daily) {
        this.daily = daily;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public GPCPurchaseRestrictionText getText() {
        return text;
    }

    public void setText(GPCPurchaseRestrictionText text) {
        this.text = text;
    }
}
