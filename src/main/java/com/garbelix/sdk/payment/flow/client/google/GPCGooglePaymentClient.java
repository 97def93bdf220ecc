/*
 * Connects the payment flow to Google Play Billing through BillingManager and converts its answers
 * into the flow's listener calls. init creates the manager with this object as its updates
 * listener, so setup results, consume results and purchase updates all come back through the
 * BillingUpdatesListener methods below. Queries of purchases and product details run the in-app
 * query first, then the subscription query from its callback, and answer once with both lists
 * joined. Listeners that outlive a call are kept in fields: the init listener, the purchase
 * listener of the latest flow, and consume listeners by purchase token.
 */
package com.garbelix.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import billing.constants.BillingResultCode;
import billing.constants.PayStatus;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.GPCNewPayment;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play payment client: adapts BillingManager to IGPCPaymentClient. Play's response
 * codes become BillingResultCode values; purchase updates go to the listener of the flow started
 * last, consume results to the listener of their token.
 */
public class GPCGooglePaymentClient implements IGPCPaymentClient, BillingManager.BillingUpdatesListener {

    private static final String TAG = "GPCGooglePaymentClient";

    public final Activity activity;
    public BillingManager billingManager;
    private PaymentClientInitializeListener initializeListener;
    /**
     * Replaced on each purchaseFlow, so a purchase update always goes to the flow started most
     * recently.
     */
    private PaymentClientPurchasedListener purchasedListener;
    /**
     * Keyed by purchase token; a second consume of the same token replaces the earlier listener,
     * which then never hears back.
     */
    private final Map<String, PaymentClientConsumePurchaseListener> consumeListeners = new HashMap<>();

    public GPCGooglePaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps Play response codes onto the three codes the flow checks. USER_CANCELED becomes
     * CANCELLED; any other non-OK code, for example ITEM_ALREADY_OWNED, becomes ERROR.
     */
    public static int toResultCode(int billingResponseCode) {
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            return BillingResultCode.OK;
        }
        if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            return BillingResultCode.CANCELLED;
        }
        return BillingResultCode.ERROR;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Play Billing answers through its purchases listener, not through activity results.
        return false;
    }

    @Override
    public void init(PaymentClientInitializeListener listener) {
        // Stored before the manager is built, so the setup callbacks find it.
        initializeListener = listener;
        billingManager = new BillingManager(activity, this);
    }

    @Override
    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public boolean isAvailable(String purchaseApiVersion, boolean recover) {
        // Both arguments are ignored.
        return billingManager != null && billingManager.getBillingResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener queryPurchasesListener) {
        // The subscription query starts only in the in-app query's callback; the joined list has
        // in-app purchases first.
        billingManager.queryPurchases(PayStatus.INAPP, new BillingManager.QueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(final List<GPCPaymentClientPurchase> inAppPurchases) {
                billingManager.queryPurchases(PayStatus.SUBS, new BillingManager.QueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> subsPurchases) {
                        List<GPCPaymentClientPurchase> purchases = new ArrayList<>(inAppPurchases);
                        purchases.addAll(subsPurchases);
                        queryPurchasesListener.onQueryPurchasesFinished(purchases);
                    }
                });
            }
        });
    }

    @Override
    public void querySkuDetails(final List<String> inappSkusList, final List<String> subSkusList, final PaymentClientQuerySkuDetailsResponseListener listener) {
        billingManager.queryProductDetails(PayStatus.INAPP, inappSkusList, new BillingManager.ProductsDetailsResponseListener() {
            @Override
            public void onProductsResponse(final BillingResult inAppResult, final List<GPCPaymentClientSkuDetails> inAppDetails) {
                billingManager.queryProductDetails(PayStatus.SUBS, subSkusList, new BillingManager.ProductsDetailsResponseListener() {
                    @Override
                    public void onProductsResponse(BillingResult subsResult, List<GPCPaymentClientSkuDetails> subsDetails) {
                        List<GPCPaymentClientSkuDetails> details = new ArrayList<>();
                        if (inAppDetails != null) {
                            details.addAll(inAppDetails);
                        }
                        if (subsDetails != null) {
                            details.addAll(subsDetails);
                        }
                        // The in-app code wins unless it is OK, then the subscription code is
                        // used. For example, in-app OK with subscriptions failing gives ERROR, and
                        // the details list still holds the in-app results.
                        int code = toResultCode(inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? inAppResult.getResponseCode() : subsResult.getResponseCode());
                        listener.onQuerySkuDetailsFinished(code, details);
                    }
                });
            }
        });
    }

    /**
     * The order number is the developer payload that becomes Play's obfuscated account id; the
     * params carry the item type, the offer token and the extra data.
     */
    @Override
    public void purchaseFlow(String gpid, String orderNo, String offerToken, String data, GPCPaymentPurchaseParams params, PaymentClientPurchasedListener purchaseFlowListener) {
        // Only one flow is listened to at a time; a flow started while another is open takes over
        // the listener.
        purchasedListener = purchaseFlowListener;
        // The offer token is added only when given, so in-app purchases and the older subscription
        // flow send none.
        if (offerToken != null) {
            params.putParam("offerToken", offerToken);
        }
        billingManager.initiatePurchaseFlow(gpid, params.getParamString("itemType"), data, params, orderNo);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, final String purchaseId, final PaymentClientAcknowledgePurchaseListener purchaseListener) {
        billingManager.acknowledgePurchase(purchase.getPurchaseToken(), null, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The caller's purchase id is returned with the result, not anything from the
                // billing response.
                purchaseListener.onAcknowledgePurchaseFinished(toResultCode(billingResult.getResponseCode()), purchaseId);
            }
        });
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String purchaseId, PaymentClientConsumePurchaseListener consumePurchaseResponseListener) {
        synchronized (consumeListeners) {
            // Registered before the consume starts so that an answer arriving quickly finds its
            // listener; the map is locked because the answer arrives in another callback.
            consumeListeners.put(purchase.getPurchaseToken(), consumePurchaseResponseListener);
        }
        billingManager.consumePurchase(purchase.getPurchaseToken(), purchaseId);
    }

    @Override
    public void onBillingClientSetupFinished() {
        if (initializeListener != null) {
            initializeListener.onPaymentClientInitializeFinished(GPCException.noneException());
        }
    }

    @Override
    public void onBillingClientSetupFail() {
        LogUtils.e(TAG, "billing client setup failed");
        if (initializeListener != null) {
            // An exception that reports as occurred, so the payment flow leaves clientReady false.
            initializeListener.onPaymentClientInitializeFinished(GPCExceptionUtils.instantiatedException(GPCNewPayment.ERROR_CLIENT_UNAVAILABLE, "10"));
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        PaymentClientConsumePurchaseListener listener;
        synchronized (consumeListeners) {
            // Each token's listener is taken out once, so the map does not keep finished consumes.
            listener = consumeListeners.remove(token);
        }
        // Results for tokens with no registered listener are dropped.
        if (listener != null) {
            listener.onConsumePurchaseFinished(toResultCode(result), token);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String msg, List<GPCPaymentClientPurchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + responseCode + "," + msg);
        // Updates arriving before any purchaseFlow call go nowhere.
        if (purchasedListener != null) {
            purchasedListener.onPaymentClientPurchased(toResultCode(responseCode), msg, purchases);
        }
    }
}
