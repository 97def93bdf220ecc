package com.garbelix.sdk.payment.bean;

public class GPCSubscriptionPayload
{
    public GPCPaymentPayload associatedPaymentPayload;

    /**
     * Stays 0 until setExpiredAt is called; associatedPaymentPayload is public, so it can also be
     * set without the setter.
     */
    private long expiredAt;

    public GPCPaymentPayload getAssociatedPaymentPayload()
    {
        return associatedPaymentPayload;
    }

    public long getExpiredAt()
    {
        return expiredAt;
    }

    public void setAssociatedPaymentPayload(GPCPaymentPayload associatedPaymentPayload)
    {
        this.associatedPaymentPayload = associatedPaymentPayload;
    }

    public void setExpiredAt(long expiredAt)
    {
        this.expiredAt = expiredAt;
    }
}
