/*
 * Builds the item list of one user and keeps it in the shared items cache that the payment flow
 * reads. loadItems asks the gateway loader; on a live or cached result onItemsLoaded stores
 * subscription items then game items in the cache, and either answers at once or first splits the
 * product ids into pages per store product type. queryStorePrices then walks the pages one
 * callback at a time, applyStorePrice writes each answer into the matching items, and the listener
 * is called only after the last page. The billing manager used for prices is created on the first
 * query and released by destroy.
 */
package com.garbelix.sdk.payment.flow.composing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.garbelix.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.payment.bean.GPCGameItemPromotionPricing;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.bean.GPCSubscriptionOfferDetails;
import com.garbelix.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import paysdk.core.payment.flow.cache.items.PaymentItemsCache;

/**
 * Loads the items of one user: the catalogue from the gateway, then, when third-platform prices
 * are on for Google Play, the store prices of the items, queried loadItemsLimit product ids at a
 * time. The loaded items go into the shared cache before the listener hears of them.
 */
public class GPCPaymentItemsLoadingManager {

    private static final String TAG = "GPCPaymentItemsLoadingManager";

    /**
     * Page size for product queries; zero or less puts each product type on a single page.
     */
    public int loadItemsLimit;
    public Activity activity;
    public PaymentType paymentType;
    /**
     * Store prices are looked up only when this is true and the type is GOOGLE_PLAY.
     */
    public boolean thirdPlatformPrice;
    public PaymentItemsCache paymentItemsCache;
    public BasePaymentCardsLoader loader;
    public BillingManager billingManager;
    /**
     * Holds the no-limit value until the first load replaces it with the gateway's value.
     */
    private int purchaseLimit = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

    public GPCPaymentItemsLoadingManager(int loadItemsLimit, Activity activity, PaymentType paymentType, String userId, String channelName,
                                         boolean thirdPlatformPrice, List<String> needLoadGameCode, PaymentItemsCache paymentItemsCache) {
        this.loadItemsLimit = loadItemsLimit;
        this.activity = activity;
        this.paymentType = paymentType;
        this.thirdPlatformPrice = thirdPlatformPrice;
        this.paymentItemsCache = paymentItemsCache;
        this.loader = new GPCPaymentCardsLoader(userId, channelName, needLoadGameCode);
    }

    /**
     * Always returns true; success or failure arrives later through the listener.
     */
    public boolean loadItems(final IGPCLoadItemsListener listener) {
        loader.loadItems(new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener() {
            @Override
            public void onPaymentCardsLoaded(GPCException exception, BasePaymentCardsLoader.Result result) {
                if (exception.isOccurred()) {
                    LogUtils.e(TAG, "load items failed:" + exception.getCode());
                    // A failed gateway load passes no items, and the cache is left as it was.
                    listener.onPaymentItemsLoadFinished(exception, null);
                    return;
                }
                onItemsLoaded(exception, result, listener);
            }

            @Override
            public void onPaymentCardsLoadedWithCache(GPCException exception, BasePaymentCardsLoader.Result result) {
                LogUtils.w(TAG, "items loaded from the cache");
                // Cached items go through the same steps, and the listener receives the exception
                // that came with them.
                onItemsLoaded(exception, result, listener);
            }
        });
        return true;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    private void onItemsLoaded(final GPCException exception, BasePaymentCardsLoader.Result result, final IGPCLoadItemsListener listener) {
        purchaseLimit = result.getPurchaseLimit();
        // Subscription items come first in the cache, then game items.
        final List<GPCGameItem> items = new ArrayList<>(result.getGameSubItems());
        items.addAll(result.getGameItems());
        // Filled before the store prices arrive; the price steps then change these same item
        // objects in place.
        paymentItemsCache.setItems(items);
        // Without a store price lookup, or with nothing loaded, the listener hears at once.
        if (!thirdPlatformPrice || paymentType != PaymentType.GOOGLE_PLAY || items.isEmpty()) {
            listener.onPaymentItemsLoadFinished(exception, items);
            return;
        }
        List<List<String>> pages = new ArrayList<>();
        List<String> pageTypes = new ArrayList<>();
        // In-app pages come before subscription pages; pageTypes runs parallel to pages, so the
        // same index gives a page's product type.
        addPages(result.getGameItems(), BillingClient.ProductType.INAPP, pages, pageTypes);
        addPages(result.getGameSubItems(), BillingClient.ProductType.SUBS, pages, pageTypes);
        queryStorePrices(items, pages, pageTypes, 0, new Runnable() {
            @Override
            public void run() {
                listener.onPaymentItemsLoadFinished(exception, items);
            }
        });
    }

    private void addPages(List<GPCGameItem> items, String productType, List<List<String>> pages, List<String> pageTypes) {
        // With loadItemsLimit 20 and 45 items the pages hold 20, 20 and 5 ids; with loadItemsLimit
        // 0 all 45 go in one page. The size is at least 1, so start always advances.
        int pageSize = loadItemsLimit > 0 ? loadItemsLimit : Math.max(1, items.size());
        for (int start = 0; start < items.size(); start += pageSize) {
            List<String> page = new ArrayList<>();
            // Product ids are the item ids as text, which applyStorePrice matches against the
            // store's sku.
            for (GPCGameItem item : items.subList(start, Math.min(items.size(), start + pageSize))) {
                page.add(String.valueOf(item.getId()));
            }
            pages.add(page);
            pageTypes.add(productType);
        }
    }

    /**
     * Queries one page after the other and runs done after the last, whatever each page answers:
     * items the store does not know keep their standard price.
     */
    private void queryStorePrices(final List<GPCGameItem> items, final List<List<String>> pages, final List<String> pageTypes, final int index, final Runnable done) {
        // Past the last page, done hands the cached items to the listener.
        if (index >= pages.size()) {
            done.run();
            return;
        }
        // Created once and reused for every later page and load; its callbacks only log, since
        // prices arrive through each query's own listener.
        if (billingManager == null) {
            billingManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    LogUtils.d(TAG, "billing client ready for prices");
                }

                @Override
                public void onBillingClientSetupFail() {
                    LogUtils.e(TAG, "billing client setup failed, store prices unavailable");
                }

                @Override
                public void onConsumeFinished(String token, int result) {
                }

                @Override
                public void onPurchasesUpdated(int responseCode, String msg, List<GPCPaymentClientPurchase> purchases) {
                }
            });
        }
        billingManager.queryProductDetails(pageTypes.get(index), pages.get(index), new BillingManager.ProductsDetailsResponseListener() {
            @Override
            public void onProductsResponse(BillingResult billingResult, List<GPCPaymentClientSkuDetails> skuDetailsList) {
                // A failed page is logged and skipped; its items keep the prices they already had.
                if (skuDetailsList != null) {
                    for (GPCPaymentClientSkuDetails details : skuDetailsList) {
                        applyStorePrice(items, details);
                    }
                } else {
                    LogUtils.e(TAG, "product details failed:" + billingResult.getDebugMessage());
                }
                // The next page starts from this callback, so pages are queried one after another
                // and never in parallel.
                queryStorePrices(items, pages, pageTypes, index + 1, done);
            }
        });
    }

    /**
     * A subscription takes the contract of its first offer without promotion phases (the base
     * plan) as its store price, and the first promotion phase of another offer as its promotion
     * price.
     */
    private void applyStorePrice(List<GPCGameItem> items, GPCPaymentClientSkuDetails details) {
        for (GPCGameItem item : items) {
            // Every item whose id equals the store's sku is updated.
            if (!String.valueOf(item.getId()).equals(details.getSku())) {
                continue;
            }
            GPCGameItemPricingContract contract = null;
            List<GPCSubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (offers != null) {
                for (GPCSubscriptionOfferDetails offer : offers) {
                    // An offer with no promotion phases is a base plan; only the first of these
                    // with an original contract is kept.
                    if (offer.getPromotionContracts().isEmpty()) {
                        if (contract == null && offer.getOriginalContract() != null) {
                            contract = GPCGameItemPricingContract.create(offer.getToken(), offer.getTags(), offer.getOriginalContract());
                        }
                    } else if (item.getPromotionPrice() == null || !item.getPromotionPrice().isInStorePromotionPriceAvalidable()) {
                        item.setPromotionPrice(new GPCGameItemPromotionPricing(
                                GPCGameItemPricingContract.create(offer.getToken(), offer.getTags(), offer.getPromotionContracts().get(0)),
                                GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime));
                    }
                }
            }
            // In-app products have no offers, so their contract stays null; GPCNewPayment reads
            // this contract for the subscription offer token.
            item.getPricing().createInStorePrice(details.createGameItemPriceProxy(), contract, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);
        }
    }
}
