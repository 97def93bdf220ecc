// Stand-in for Google Play Billing's ConsumeResponseListener (callback interface).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
