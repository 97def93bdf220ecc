// Stand-in for Google Play Billing's BillingClient (no store is reached): connects at once, answers
// product details from products.json beside it, and answers every purchase flow unpaid
// (USER_CANCELED). Only test code may set paid (then a flow buys the product) or pending (then the
// purchase waits in PENDING state). Owned purchases live in memory for this JVM.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {

    /** Set only by tests: a purchase flow then pays. */
    public static volatile boolean paid;
    /** Set only by tests: a paid purchase flow then leaves the purchase pending. */
    public static volatile boolean pending;
    /** The store's owned purchases (unconsumed), shared by every client of this JVM. */
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases, where the library's build
         * throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not used.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Marks the client ready and calls back at once on the caller's thread, before returning,
     * while the library connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "connected"));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers OK for every feature name, where the library reports per feature and may answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, feature);
    }

    /**
     * The listener runs synchronously on the calling thread before this returns, unlike the
     * library's asynchronous answer.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONArray products = new JSONArray(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            for (QueryProductDetailsParams.Product wanted : params.products) {
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (wanted.productId.equals(product.getString("productId")) && wanted.productType.equals(product.getString("type"))) {
                        found.add(new ProductDetails(product));
                    }
                }
            }
        } catch (Exception e) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, "found " + found.size()), found);
    }

    /**
     * No purchase screen is shown and the activity is ignored; onPurchasesUpdated runs
     * synchronously before this returns, while the library calls it later, once the user finishes
     * the flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!paid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            return result(BillingResponseCode.USER_CANCELED, "unpaid");
        }
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(details.getProductId())) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "owned"), null);
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "owned");
                }
            }
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", details.getProductId())
                        .put("type", details.getProductType())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", pending ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED)
                        .put("acknowledged", false)
                        .put("obfuscatedAccountId", params.obfuscatedAccountId)
                        .put("obfuscatedProfileId", params.obfuscatedProfileId);
                owned.add(new Purchase(json.toString(), "stand-in"));
            } catch (Exception e) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.toString()), null);
                return result(BillingResponseCode.ERROR, e.toString());
            }
            List<Purchase> bought = new ArrayList<>();
            bought.add(owned.get(owned.size() - 1));
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, "paid"), bought);
        }
        return result(BillingResponseCode.OK, "paid");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (params.productType.equals(purchase.type())) {
                    list.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, "owned " + list.size()), list);
    }

    private Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (owned) {
            Purchase purchase = ownedPurchase(params.purchaseToken);
            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
                return;
            }
            owned.remove(purchase);
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.OK, "consumed"), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (owned) {
            Purchase purchase = ownedPurchase(params.purchaseToken);
            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
                return;
            }
            purchase.acknowledge();
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "acknowledged"));
    }
}
