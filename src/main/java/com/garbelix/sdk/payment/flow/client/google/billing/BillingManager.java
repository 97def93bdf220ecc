/*
 * Wraps the Google Play Billing client for the SDK: it connects on construction, queries product
 * details and owned purchases, launches purchase flows, consumes and acknowledges purchases, and
 * converts library objects into the SDK's GPC bean types. Each service call is wrapped in a
 * Runnable and handed to executeServiceRequest, which runs it at once when the connected flag is
 * set, or connects first. Product detail responses are merged into a cache keyed by product id,
 * and the purchase flow falls back to that cache when a fresh query has no match. Setup, purchase
 * and consume outcomes reach the BillingUpdatesListener given at construction, while query results
 * go to per-call listeners.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import billing.purchase.PurchaseExtras;
import internal.payment.purchase.google.billing.flow.params.obfuscation.ObfuscatedIdBuilder;
import internal.payment.purchase.google.billing.flow.params.obfuscation.ObfuscatedIdBuilder.ObfuscatedAccountIds;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.bean.GPCSubscriptionOfferDetails;
import com.garbelix.util.CollectionUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it through BillingClient
 * and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Default value of billingResponseCode until the billing client setup has finished
    public static final int NO_RESPONSE = -1;
    private static final String TAG = "BillingManager";
    // Is setup done?
    private boolean connected;
    // Billing client
    private BillingClient billingClient;
    // Current activity, to start purchase flows.
    private final Activity activity;

    // Purchases updates listener; it's notified of setup results, consumed tokens and purchase updates.
    private final BillingUpdatesListener updatesListener;
    /**
     * Tokens with a consume request in flight, used to drop duplicate consume calls for the same
     * token; the set is created lazily by the first consumePurchase call, and each token leaves it
     * when its consume response arrives.
     */
    private Set<String> consumingTokens;
    private final List<Purchase> pendingPurchases = new ArrayList<>();
    /**
     * Overwritten by every setup result in startConnection, so it holds the code of the most
     * recent setup attempt rather than the first one.
     */
    private int billingResponseCode = NO_RESPONSE;
    /**
     * Cache of product details merged from every querySkuDetails response, with at most one entry
     * per product id; launchPurchaseFlow reads it when a query response lacks the requested
     * product.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();
    private SDKTask sdkTask = new SDKTask();

    //subscription / inapp / ...
    private String productType = BillingClient.ProductType.INAPP;

    /**
     * Returns the Activity passed to the constructor, which is also the activity used to launch
     * billing flows.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * Receives the outcomes that are not tied to a single call: the setup result from the
     * constructor, the result of each consume, and every purchase update, including synthetic
     * failures raised when a purchase flow cannot start.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        /**
         * The result is the billing response code of the consume, or ERROR when building or
         * sending the request threw.
         */
        void onConsumeFinished(String token, int result);

        /**
         * The purchase list is never null here, because convertPurchases turns a null input into
         * an empty list.
         */
        void onPurchasesUpdated(int responseCode, String msg, List<GPCPaymentClientPurchase> purchases);
    }

    /**
     * The client is built with this object as its PurchasesUpdatedListener, so purchase flow
     * results come back through onPurchasesUpdated below.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        LogUtils.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.updatesListener = updatesListener;
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        LogUtils.d(TAG, "Starting setup.");
        // Setup is asynchronous; the listener learns the outcome only through these two runnables,
        // and requests issued before it finishes reconnect on their own through
        // executeServiceRequest.
        startConnection(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
            }
        }, new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFail();
            }
        });
    }

    /**
     * Listener to the updated purchase events
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + result.getDebugMessage());
        // Purchases are tagged with productType, the billing type last passed to
        // initiatePurchaseFlow (INAPP until then); a null list from the library arrives at the
        // listener as an empty list.
        updatesListener.onPurchasesUpdated(result.getResponseCode(), result.getDebugMessage(), convertPurchases(productType, purchases));
    }

    /**
     * Called by the Activity to tear down all the connections
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");
        // The connection is ended and the reference cleared only when the client reports ready;
        // otherwise the client reference is kept as it was.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getBillingResponseCode() {
        return billingResponseCode;
    }

    /**
     * Starts an in-app purchase flow. Assumes that connection to the
     * billing service has been established (via {@link #startConnection(Runnable, Runnable)}
     */
    public void initiatePurchaseFlow(final String skuId,
                                     final String billingType,
                                     final String payload,
                                     final GPCPaymentParams params,
                                     final String developPayload) {
        // Recorded before the flow starts so that the later onPurchasesUpdated callback can tag
        // the resulting purchases with this type.
        productType = billingType;
        // No old SKUs are passed, and the SDK params are wrapped into PurchaseExtras only when
        // present, so a null params value leaves the flow without an offer token or subscription
        // update.
        initiatePurchaseFlowWithOldSkus(skuId, null, billingType, payload, params != null ? new PurchaseExtras(params) : null, developPayload);
    }

    /**
     * Each product that fails conversion is logged and left out, so the returned list can be
     * shorter than the input; for example two products where one throws a JSONException yield a
     * one-element list.
     */
    private List<GPCPaymentClientSkuDetails> convertSkuDetailsList(String purchaseType, List<ProductDetails> skuDetailsList) {
        List<GPCPaymentClientSkuDetails> detailsList = new ArrayList<>();
        for (ProductDetails skuDetails : skuDetailsList) {
            try {
                detailsList.add(convertSkuDetails(purchaseType, skuDetails));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }

        return detailsList;
    }

    /**
     * Receives the converted purchases of one queryPurchases call; it is not called at all when
     * the response handling throws.
     */
    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases);
    }

    /**
     * Carries the raw library product details; the list is null when the query itself threw before
     * reaching the service.
     */
    public interface SkusDetailsResponseListener {
        void onSkusResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    /**
     * Carries product details already converted to the SDK bean; the list is null when the
     * underlying query returned none.
     */
    public interface ProductsDetailsResponseListener {
        void onProductsResponse(BillingResult billingResult, List<GPCPaymentClientSkuDetails> skuDetailsList);
    }

    /**
     * Starts an in-app purchase flow. Assumes that connection to the
     * billing service has been established (via {@link #startConnection(Runnable, Runnable)}
     *
     * @param oldSkus optional SKU ids that the current purchase will be replacing
     */
    public void initiatePurchaseFlowWithOldSkus(final String skuId, final ArrayList<String> oldSkus,
                                                final String billingType,
                                                final String payload,
                                                final PurchaseExtras extraParams,
                                                final String developPayload) {
        // The whole flow runs inside executeServiceRequest, so a disconnected client is
        // reconnected before the product query is sent.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                // The product is always queried on its own, as a one-element id list.
                final List<String> skuIdList = new ArrayList<>();
                skuIdList.add(skuId);

                querySkuDetails(billingType, skuIdList, new SkusDetailsResponseListener() {
                    @Override
                    public void onSkusResponse(final BillingResult billingResult, final List<ProductDetails> list) {
                        LogUtils.d(TAG, "initiatePurchaseFlow-querySkuDetailsAsync:" + billingResult.getDebugMessage());
                        // Process the result.
                        ProductDetails productDetails = findProductDetails(list, skuId);
                        // A second query is sent when the first response lacks the product; its
                        // response is merged into the cache by querySkuDetails, and
                        // launchPurchaseFlow then looks the product up there because it receives
                        // no details from this branch.
                        if (productDetails == null) {
                            // Query again; the refreshed cache is used when the first response had no match
                            querySkuDetails(billingType, skuIdList, new SkusDetailsResponseListener() {
                                @Override
                                public void onSkusResponse(BillingResult retryResult, List<ProductDetails> retryList) {
                                    ProductDetails productDetails = findProductDetails(list, skuId);
                                    // The first query's result is passed along, so if the product
                                    // is still not found, the failure reported to the listener
                                    // carries the first response's code and message.
                                    launchPurchaseFlow(productDetails, skuId, extraParams, developPayload, billingResult);
                                }
                            });
                        } else {
                            launchPurchaseFlow(productDetails, skuId, extraParams, developPayload, billingResult);
                        }
                    }
                });
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Linear scan matching on product id; a null or empty list, or no match, gives null, and the
     * first match wins when ids repeat.
     */
    private ProductDetails findProductDetails(List<ProductDetails> skuDetailsList, String sku) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (ProductDetails skuDetails : skuDetailsList) {
                if (TextUtils.equals(sku, skuDetails.getProductId())) {
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + skuDetails);
                    return skuDetails;
                }
            }
        }

        return null;
    }

    private void launchPurchaseFlow(ProductDetails productDetails, String sku, PurchaseExtras extraParams, String developPayload, BillingResult result) {
        // Fallback order is the details from the response, then the cached entry for the same
        // product id; only when both are missing does the flow fail.
        if (null == productDetails) {
            productDetails = findProductCache(sku);
        }
        if (null != productDetails) {
            // The developer payload and the extra data, or an empty string when there are no
            // extras, are combined into account and profile ids; a null result only skips setting
            // them and the flow still launches.
            ObfuscatedAccountIds obfuscatedAccountId = ObfuscatedIdBuilder.create(developPayload, extraParams != null ? extraParams.getExtraData() : "");
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

            if (obfuscatedAccountId != null) {
                builder.setObfuscatedAccountId(obfuscatedAccountId.accountId);
                builder.setObfuscatedProfileId(obfuscatedAccountId.profileId);
            } else {
                LogUtils.e(TAG, "obfuscated data is null! payload:" + developPayload);
            }

            BillingFlowParams.ProductDetailsParams.Builder detailParamBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            if (extraParams != null) {
                LogUtils.d(TAG, "purchaseExtraParams.getType():" + extraParams.getType());
                // The extras type picks how the product is bought: 0 sets only the offer token, 1
                // also attaches subscription update params built from the old purchase token, and
                // any other value is logged and treated like 0.
                if (0 == extraParams.getType()) {
                    LogUtils.d(TAG, "purchaseExtraParams.getOfferToken():" + extraParams.getOfferToken());
                    detailParamBuilder.setOfferToken(extraParams.getOfferToken());
                } else {
                    if (1 == extraParams.getType()) {
                        LogUtils.d(TAG, "purchaseExtraParams.getOfferToken():" + extraParams.getOfferToken());
                        LogUtils.d(TAG, "purchaseExtraParams.getOldPurchaseToken():" + extraParams.getOldPurchaseToken());
                        LogUtils.d(TAG, "purchaseExtraParams.getProrationMode():" + extraParams.getProrationMode());
                        BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(extraParams.getOldPurchaseToken());
                        // A negative proration mode leaves the replacement mode unset, so for
                        // example -1 keeps the library default while 2 is passed through as is.
                        if (extraParams.getProrationMode() >= 0) {
                            subscriptionUpdateParamsBuilder.setReplaceProrationMode(extraParams.getProrationMode());
                        }

                        builder.setSubscriptionUpdateParams(subscriptionUpdateParamsBuilder.build());
                        detailParamBuilder.setOfferToken(extraParams.getOfferToken());
                    } else {
                        LogUtils.e(TAG, "purchaseExtraParams.getType() is not defined." + extraParams.getType());
                        detailParamBuilder.setOfferToken(extraParams.getOfferToken());
                    }

                }
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // The flow always carries exactly one product entry.
            productDetailsParamsList.add(detailParamBuilder.build());
            builder.setProductDetailsParamsList(productDetailsParamsList);

            BillingFlowParams billingFlowParams = builder.build();

            // Launch the billing flow
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            // When no details are found, a purchase update is faked with the query's code and
            // message and a null purchase list, so the listener gets that code with an empty list
            // instead of a billing screen.
            BillingResult errorResult = BillingResult.newBuilder()
                    .setResponseCode(result.getResponseCode())
                    .setDebugMessage(result.getDebugMessage())
                    .build();
            onPurchasesUpdated(errorResult, null);
        }
    }

    /**
     * Linear scan of the cache by product id; returns null when the product was never seen in any
     * query response.
     */
    private ProductDetails findProductCache(String sku) {
        for (ProductDetails skuDetails : productDetailsList) {
            if (TextUtils.equals(sku, skuDetails.getProductId())) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * Perform a connection to the Billing service and record the setup response code.
     *
     * @param executeOnSuccess This runs when the setup was successfully finished.
     * @param executeOnError   This runs if the setup finished with an error.
     */
    public void startConnection(final Runnable executeOnSuccess, final Runnable executeOnError) {
        // Only the connected flag and billingResponseCode are touched here; a later disconnect
        // just clears the flag, and the next request through executeServiceRequest reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " + billingResult.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);
                // OK sets connected and runs the success runnable; any other code clears connected
                // and runs the error runnable, and a null runnable is skipped.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    connected = false;
                    if (executeOnError != null) {
                        executeOnError.run();
                    }
                }
                // Recorded after the runnable has run, so code inside the runnable that reads
                // getBillingResponseCode still sees the previous value, NO_RESPONSE on the first
                // setup.
                billingResponseCode = responseCode;
            }
        });
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        // Called directly on the client rather than through executeServiceRequest, so it never
        // triggers a reconnect.
        final int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(final String itemType, final QueryPurchasesListener listener) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchaseParams;
                // Only an exact match on SUBS queries subscriptions; every other item type,
                // including unknown ones, queries in-app products, while the caller's original
                // item type is still used to tag the results.
                if (itemType.equals(BillingClient.ProductType.SUBS)) {
                    queryPurchaseParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
                } else {
                    queryPurchaseParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                }

                final long time = System.currentTimeMillis();
                billingClient.queryPurchasesAsync(queryPurchaseParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        try {
                            LogUtils.d(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                            // A failing response code is only logged; the listener is still
                            // called, with whatever purchases the library returned.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                LogUtils.e(TAG, "Querying subscriptions result code: " + billingResult.getResponseCode());
                            }
                            List<Purchase> purchaseList = new ArrayList<>();
                            // A null list from the library is replaced by an empty one, so the
                            // listener always gets a list.
                            if (list != null) {
                                purchaseList.addAll(list);
                            }
                            listener.onQueryPurchasesFinished(convertPurchases(itemType, purchaseList));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "queryPurchases(SUBS)!", e);
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Query product details for the given SKU ids and deliver them converted through a listener
     */
    public void queryProductDetails(final String itemType, final List<String> skuList,
                                    final ProductsDetailsResponseListener listener) {

        // A null or empty id list is answered at once with OK and an empty list, without
        // contacting the billing service; the service rejects an empty product list.
        if (skuList == null || skuList.size() == 0) {
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(BillingClient.BillingResponseCode.OK);
            listener.onProductsResponse(builder.build(), new ArrayList<GPCPaymentClientSkuDetails>());
            return;
        }

        querySkuDetails(itemType, skuList, new SkusDetailsResponseListener() {
            @Override
            public void onSkusResponse(BillingResult billingResult, List<ProductDetails> productDetails) {

                // A null list comes from the exception path of querySkuDetails and is passed on as
                // null, with that path's ERROR result.
                if (productDetails != null) {
                    final List<GPCPaymentClientSkuDetails> skuDetailsList = convertSkuDetailsList(itemType, productDetails);

                    listener.onProductsResponse(billingResult, skuDetailsList);
                } else {
                    listener.onProductsResponse(billingResult, null);
                }
            }
        });
    }

    public void consumePurchase(final String purchaseToken, final String payload) {

        // The first call only creates the set; later calls skip any token that is still waiting
        // for its consume response, without notifying the listener.
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        consumingTokens.add(purchaseToken);

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken) {

                LogUtils.d(TAG, "consumeAsync:" + billingResult.getDebugMessage());

                // Removing the token lets the same token be consumed again once its previous
                // request has answered, whether it succeeded or failed.
                consumingTokens.remove(consumedToken);

                updatesListener.onConsumeFinished(consumedToken, billingResult.getResponseCode());
            }
        };

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                try {
                    ConsumeParams.Builder paramsBuilder = ConsumeParams.newBuilder();
                    paramsBuilder.setPurchaseToken(purchaseToken);
                    // the payload is not passed on to the billing library
                    ConsumeParams consumeParams = paramsBuilder.build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "consumeAsync!!", e);
                    // A failure to build or send the request is reported through the same listener
                    // as an ERROR result, so the token is still released from consumingTokens and
                    // onConsumeFinished still fires.
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("consumeAsync exception")
                            .build();
                    consumeListener.onConsumeResponse(result, purchaseToken);
                }
            }
        };

        executeServiceRequest(consumeRequest);
    }

    public void querySkuDetails(final String itemType, final List<String> skuIdList,
                                final SkusDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            public void run() {
                // One product entry is built per id, all with the same item type, so mixing in-app
                // and subscription ids needs separate calls.
                List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
                for (String sku : skuIdList) {
                    skuList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(sku)
                                    .setProductType(itemType)
                                    .build());
                }
                QueryProductDetailsParams.Builder queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder();

                queryProductDetailsParams.setProductList(skuList);
                // Query the product details async
                try {
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(),
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> list) {
                                    LogUtils.d(TAG, "querySkuDetailsAsync:" + billingResult.getDebugMessage());

                                    // The cache is updated before the listener runs, so a listener
                                    // that falls back to findProductCache already sees this
                                    // response's products.
                                    updateProductDetails(list);

                                    listener.onSkusResponse(billingResult, list);
                                }
                            }
                    );
                } catch (Exception e) {
                    LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                    // When sending the query throws, the listener gets a synthetic ERROR result
                    // with a null list instead of a library response.
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("querySkuDetailsAsync exception")
                            .build();
                    listener.onSkusResponse(result, null);
                }
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * The developer payload is not sent; only the purchase token goes to the library, and the
     * caller's listener receives the library response directly.
     */
    public void acknowledgePurchase(final String purchaseToken, final String developerPayload,
                                     final AcknowledgePurchaseResponseListener listener) {

        Runnable process = new Runnable() {
            public void run() {
                try {

                    AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
                    paramsBuilder.setPurchaseToken(purchaseToken);
                    // the payload is not passed on to the billing library
                    AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                } catch (Exception e) {

                    LogUtils.e(TAG, "acknowledgePurchaseAsync!!", e);
                    // A failure to build or send the request still reaches the caller's listener,
                    // as an ERROR result with a fixed debug message.
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("acknowledgePurchaseAsync exception")
                            .build();
                    listener.onAcknowledgePurchaseResponse(result);
                }
            }
        };
        executeServiceRequest(process);
    }

    /**
     * If a valid service connection does not already exist, this will automatically create a
     * new one right before executing the runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        // The connected flag is set only by an OK setup and cleared by a failed setup or a
        // disconnect.
        if (connected) {
            runnable.run();
        } else {
            // The same runnable is passed as both success and error callback, so the request runs
            // once setup finishes, whatever its outcome.
            startConnection(runnable, runnable);
        }
    }

    /**
     * Merges by product id: a new id is appended, and a known id is replaced by moving the fresh
     * entry to the end, so a cache of [A, B] updated with A becomes [B, A]; a null list changes
     * nothing.
     */
    private void updateProductDetails(List<ProductDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (ProductDetails skuDetails : skuDetailsList) {
                if (containsProductDetails(skuDetails)) {
                    replaceProductDetails(skuDetails);
                } else {
                    addProductDetails(skuDetails);
                }
            }
        }
    }

    /**
     * Linear scan comparing product ids, so two distinct objects with the same id count as
     * present.
     */
    private boolean containsProductDetails(ProductDetails skuDetails) {
        for (ProductDetails cached : productDetailsList) {
            if (TextUtils.equals(skuDetails.getProductId(), cached.getProductId())) {
                return true;
            }
        }
        return false;
    }

    private void addProductDetails(ProductDetails skuDetails) {
        productDetailsList.add(skuDetails);
    }

    /**
     * Removing while iterating is followed at once by break, so the loop never resumes over the
     * modified list.
     */
    private void replaceProductDetails(ProductDetails skuDetails) {
        for (ProductDetails cached : productDetailsList) {
            if (TextUtils.equals(skuDetails.getProductId(), cached.getProductId())) {
                productDetailsList.remove(cached);
                productDetailsList.add(skuDetails);
                break;
            }
        }
    }

    /**
     * The caller's purchaseType is stored as the item type, while the branch below is chosen by
     * the product's own type from the library.
     */
    public GPCPaymentClientSkuDetails convertSkuDetails(String purchaseType, ProductDetails skuDetails) throws JSONException {

        GPCPaymentClientSkuDetails details = new GPCPaymentClientSkuDetails();

        // Purchase information
        details.setItemType(purchaseType);
        details.setSku(skuDetails.getProductId());
        details.setType(skuDetails.getProductType());
        details.setTitle(skuDetails.getName());
        details.setDescription(skuDetails.getDescription());

        LogUtils.d(TAG, "ProductDetails " + details.getSku() + "," + details.getType() + ": " + details.getTitle());

        // Only INAPP products read the one-time offer; every other product type, SUBS included,
        // goes to the subscription branch.
        if (BillingClient.ProductType.INAPP.equals(details.getType())) {
            if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                details.setPrice(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                details.setPriceAmountMicros(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                details.setPriceCurrencyCode(skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                // A one-time product has no separate base price, so the original price fields
                // repeat the current price.
                details.setOriginalPrice(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                details.setOriginalPriceAmountMicros(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                LogUtils.d(TAG, "ProductDetails Price:" + details.getPrice() + ", " + details.getPriceCurrencyCode() + ", " + details.getPriceAmountMicros());
            } else {
                LogUtils.e(TAG, details.getSku() + ": getOneTimePurchaseOfferDetails is null !!");
            }
        } else {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
            // A subscription without offers keeps only id, type, title and description, leaving
            // all price fields unset.
            if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() != 0) {

                List<GPCSubscriptionOfferDetails> offerDetailsList = new ArrayList<>();

                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails) {
                    GPCSubscriptionOfferDetails itemBean = new GPCSubscriptionOfferDetails();
                    itemBean.setType(GPCSubscriptionOfferDetails.TYPE_GOOGLE_BIILING_V5);
                    itemBean.setTags(subscriptionOfferDetail.getOfferTags());
                    LogUtils.d(TAG, "ProductDetails OfferTags:" + CollectionUtils.toArrayString(subscriptionOfferDetail.getOfferTags()));
                    itemBean.setToken(subscriptionOfferDetail.getOfferToken());
                    LogUtils.d(TAG, "ProductDetails OfferToken:" + subscriptionOfferDetail.getOfferToken());

                    // Each offer's pricing phases become contracts; phases whose recurrence mode
                    // is 1 become the offer's original contract, and all other phases are
                    // collected as promotion contracts.
                    List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetail.getPricingPhases().getPricingPhaseList();
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
                        contract.setBillingPeriod(pricingPhase.getBillingPeriod());
                        contract.setPrice(pricingPhase.getFormattedPrice());
                        contract.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                        contract.setCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        contract.setBillingCycleCount(pricingPhase.getBillingCycleCount());
                        contract.setRecurrenceMode(pricingPhase.getRecurrenceMode());
                        // The top-level price is overwritten for each such phase, so with several
                        // offers the last offer processed decides the price shown for the product.
                        if (pricingPhase.getRecurrenceMode() == 1) {
                            itemBean.setOriginalContract(contract);
                            details.setPrice(pricingPhase.getFormattedPrice());
                            details.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                            details.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                            details.setOriginalPrice(pricingPhase.getFormattedPrice());
                            details.setOriginalPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                        } else {
                            itemBean.getPromotionContracts().add(contract);
                        }

                        LogUtils.d(TAG, "ProductDetails PricingPhase BillingPeriod:" + pricingPhase.getBillingPeriod());
                        LogUtils.d(TAG, "ProductDetails PricingPhase FormattedPrice:" + pricingPhase.getFormattedPrice());
                        LogUtils.d(TAG, "ProductDetails PricingPhase PriceAmountMicros:" + pricingPhase.getPriceAmountMicros());
                        LogUtils.d(TAG, "ProductDetails PricingPhase PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());
                        LogUtils.d(TAG, "ProductDetails PricingPhase BillingCycleCount:" + pricingPhase.getBillingCycleCount());
                        LogUtils.d(TAG, "ProductDetails PricingPhase RecurrenceMode:" + pricingPhase.getRecurrenceMode());

                        LogUtils.d(TAG, "--------------------------------------------------------------------------------");
                    }

                    offerDetailsList.add(itemBean);

                    LogUtils.d(TAG, "==============================================================================");
                }

                details.setSubscriptionOfferDetails(offerDetailsList);
            } else {
                LogUtils.e(TAG, details.getSku() + ": getSubscriptionOfferDetails is null !!");
            }
        }

        return details;
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int responseCode);
    }

    /**
     * Each purchase is wrapped with the given item type; a purchase that fails conversion is
     * logged and dropped, and a null input gives an empty list.
     */
    private List<GPCPaymentClientPurchase> convertPurchases(String itemType, List<Purchase> purchaseList) {
        List<GPCPaymentClientPurchase> purchaseListNew = new ArrayList<>();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                try {
                    purchaseListNew.add(new GPCPaymentClientPurchase(itemType, purchase));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert Purchases", e);
                }
            }
        }

        return purchaseListNew;
    }
}
