/*
 * Runs purchases of one payment type from start to finish and delivers again those the store still
 * holds unfinished. The constructor connects the store client; its init callback sets clientReady
 * and tries redeliver, which setRedeliveryListener also tries, so redelivery runs once both are in
 * place. pay, fraudPay and both subscribe methods go through startPurchase, then
 * withoutPendingPurchase, then a gateway order whose listener starts the store flow. The store's
 * answer comes to purchasedListener, which hands a paid purchase to deliver; redeliver reuses
 * deliver for purchases left over. Every stage reports to purchaseStateListener without a null
 * check, so it must be set before a purchase starts.
 */
package com.garbelix.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;

import app.payment.subscription.SubscriptionResult;
import billing.constants.BillingResultCode;
import billing.constants.PayStatus;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.GPCPayment.GPCPurchaseFailureType;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GPCGooglePaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.listener.GPCPurchaseRedeliveryListener;
import com.garbelix.sdk.payment.listener.PaymentGatewayResultListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.SubscriptionNotifyListener;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.util.List;

import paysdk.core.payment.flow.cache.items.PaymentItemsCache;

/**
 * The purchase flow of one payment type. A purchase runs: item found in the loaded items
 * (starting), no pending purchase of it at the store, an order from the gateway (preparing), the
 * store's purchase flow, then for a paid purchase the gateway's check and consume (in-app) or
 * notify and acknowledge (subscription). Each stage reports to the purchase state listener.
 * Purchases the store still holds unfinished are delivered again once a redelivery listener is set.
 */
public class GPCNewPayment {

    private static final String TAG = "GPCNewPayment";

    /**
     * Stage failure codes. Each is wrapped by error() together with the same second argument;
     * ERROR_CLIENT_UNAVAILABLE is also raised by the Google client when its setup fails.
     */
    public static final String ERROR_ITEM_NOT_FOUND = "120201";
    public static final String ERROR_CLIENT_UNAVAILABLE = "120202";
    public static final String ERROR_ORDER = "120203";
    public static final String ERROR_STORE_PURCHASE = "120204";
    public static final String ERROR_STORE_CANCELED = "120205";
    public static final String ERROR_GATEWAY = "120206";
    public static final String ERROR_PENDING_PURCHASE = "120208";

    public Activity activity;
    public PaymentType paymentType;
    public String gameId;
    public String userId;
    public PaymentItemsCache paymentItemsCache;
    public boolean gameSupportMultipleRoles;
    public IGPCPaymentClient paymentClient;
    /**
     * False until the client's init callback reports no exception, so a purchase started before
     * the store connects fails at the starting stage with ERROR_CLIENT_UNAVAILABLE.
     */
    public boolean clientReady;
    public IGPCPurchaseStateListener purchaseStateListener;
    public GPCPurchaseRedeliveryListener redeliveryListener;
    /**
     * Both services are taken from the factory when the object is built and are kept for its whole
     * life.
     */
    public PurchaseService purchaseService = PaymentFactory.getPurchaseService();
    public SubscriptionService subscriptionService = PaymentFactory.getSubscriptionService();

    /**
     * For any type other than GOOGLE_PLAY, paymentClient stays null: isAvailable returns false,
     * onActivityResult returns false, and each purchase fails at the starting stage.
     */
    public GPCNewPayment(Activity activity, PaymentType paymentType, String gameId, String userId, PaymentItemsCache paymentItemsCache) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.userId = userId;
        this.paymentItemsCache = paymentItemsCache;
        if (paymentType == PaymentType.GOOGLE_PLAY) {
            paymentClient = new GPCGooglePaymentClient(activity);
            paymentClient.init(new PaymentClientInitializeListener() {
                @Override
                public void onPaymentClientInitializeFinished(GPCException exception) {
                    // A failed connection leaves clientReady false, so redeliver returns at once
                    // and later purchases fail at the starting stage.
                    clientReady = !exception.isOccurred();
                    // Redelivery needs both a ready client and a listener; calling it here and in
                    // setRedeliveryListener lets it run whichever of the two comes last.
                    redeliver();
                }
            });
        } else {
            LogUtils.e(TAG, "no payment client for " + paymentType);
        }
    }

    public void setGameSupportMultipleRoles(boolean gameSupportMultipleRoles) {
        this.gameSupportMultipleRoles = gameSupportMultipleRoles;
    }

    public void setRedeliveryListener(GPCPurchaseRedeliveryListener redeliveryListener) {
        this.redeliveryListener = redeliveryListener;
        // When the client is already ready this queries the store at once; when it is not, the
        // init callback does it.
        redeliver();
    }

    public void setPurchaseStateListener(IGPCPurchaseStateListener purchaseStateListener) {
        this.purchaseStateListener = purchaseStateListener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public boolean isAvailable() {
        // The Google client ignores both arguments and only checks that its billing manager
        // reports an OK response code.
        return paymentClient != null && paymentClient.isAvailable("", false);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // With Play Billing this always returns false, because results arrive through the
        // purchases listener instead.
        return paymentClient != null && paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        if (paymentClient != null) {
            paymentClient.destroy();
        }
    }

    public void pay(String itemId, GPCPaymentPayload payload) {
        // No order type and no purchase token, so the in-app payload carries neither.
        purchase(itemId, payload, null, null);
    }

    public void fraudPay(String itemId, String purchaseToken, GPCPaymentPayload payload) {
        // Same flow as pay, but the payload marks the order FRAUD_REPAY and carries the token of
        // the earlier purchase.
        purchase(itemId, payload, GPCSDKConstant.OrderType.FRAUD_REPAY, purchaseToken);
    }

    public void subscribeTo(String itemId, GPCPaymentPayload payload) {
        // The offer token of the item's base-plan contract goes to the store flow, when the
        // loading manager found one.
        subscribe(itemId, payload, true);
    }

    /**
     * The older subscription flow: the store picks the offer, no offer token is sent.
     */
    public void subscribeToDeprecated(String itemId, GPCPaymentPayload payload) {
        subscribe(itemId, payload, false);
    }

    /**
     * Builds the stage error for a code and, when there is a cause, attaches it. With code
     * ERROR_GATEWAY and a failed verify exception, the listener gets an ERROR_GATEWAY error whose
     * underlying exception is the gateway's.
     */
    private static GPCException error(String code, GPCException underlying) {
        GPCException error = GPCExceptionUtils.instantiatedException(code, "10");
        return underlying == null ? error : error.underlyingException(underlying);
    }

    private void purchase(final String itemId, GPCPaymentPayload payload, GPCSDKConstant.OrderType orderType, String purchaseToken) {
        final GPCGameItem item = startPurchase(itemId, null);
        if (item == null) {
            return;
        }
        // Built once and captured, so the same payload goes both to the order request and to the
        // store flow.
        final String developerPayload = GPCGatewayPayload.generateInAppItemPayload(userId, orderType, purchaseToken, payload);
        withoutPendingPurchase(itemId, new Runnable() {
            @Override
            public void run() {
                // Runs only after the pending check passes; in-app orders use PayStatus.INAPP as
                // the store item type and send no offer token.
                purchaseService.createOrder(userId, gameId, itemId, developerPayload, orderListener(itemId, PayStatus.INAPP, null, developerPayload));
            }
        });
    }

    private void subscribe(final String itemId, GPCPaymentPayload payload, final boolean withOfferToken) {
        // Carries the caller's payload through the starting stage, or through the
        // recurring-payment callback when there is one.
        final GPCSubscriptionPayload subscriptionPayload = new GPCSubscriptionPayload();
        subscriptionPayload.setAssociatedPaymentPayload(payload);
        GPCGameItem item = paymentItemsCache.findItem(itemId);
        // A consumable that stands for a subscription is bought as that subscription instead.
        if (item != null && item.getType() == GPCGameItem.Type.CONSUMABLE && item.getAssociatedSubscriptionItemId() != null) {
            GPCGameItem recurringItem = paymentItemsCache.findItem(String.valueOf(item.getAssociatedSubscriptionItemId()));
            // When the linked subscription item is not loaded, or no listener is set, the
            // consumable itself is bought as a subscription through the steps below.
            if (recurringItem != null && purchaseStateListener != null) {
                purchaseStateListener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(recurringItem, item, subscriptionPayload);
                // No starting stage is reported here; what happens next is up to the listener's
                // handling of the recurring-payment callback.
                return;
            }
        }
        item = startPurchase(itemId, subscriptionPayload);
        if (item == null) {
            return;
        }
        // The contract is the one applyStorePrice stores from the first offer without promotion
        // phases; it is null when no in-store price was loaded or no such offer exists.
        GPCGameItemPricingContract contract = item.getPricing().getInStorePrice() == null ? null : item.getPricing().getInStorePrice().getPriceContract();
        // subscribeToDeprecated passes false, so the store gets no offer token even when a
        // contract exists.
        final String offerToken = withOfferToken && contract != null ? contract.getOfferToken() : null;
        // Unlike the in-app payload, this one carries gameId and has no order type or purchase
        // token.
        final String developerPayload = GPCGatewayPayload.generateSubItemPayload(userId, gameId, payload);
        withoutPendingPurchase(itemId, new Runnable() {
            @Override
            public void run() {
                subscriptionService.createOrder(userId, gameId, itemId, developerPayload, orderListener(itemId, PayStatus.SUBS, offerToken, developerPayload));
            }
        });
    }

    /**
     * The item of the id among the loaded items, reported as the starting stage; null (and the
     * stage failed) when it is not loaded or there is no payment client.
     */
    private GPCGameItem startPurchase(String itemId, GPCSubscriptionPayload subscriptionPayload) {
        GPCGameItem item = paymentItemsCache.findItem(itemId);
        if (item == null) {
            LogUtils.e(TAG, "item not loaded:" + itemId);
            purchaseStateListener.onGPCPurchaseStartingFinished(error(ERROR_ITEM_NOT_FOUND, null), null, subscriptionPayload);
            return null;
        }
        // Checked after the item lookup, so an unknown item is reported as not found even while
        // the client is down.
        if (paymentClient == null || !clientReady) {
            purchaseStateListener.onGPCPurchaseStartingFinished(error(ERROR_CLIENT_UNAVAILABLE, null), item, subscriptionPayload);
            // Client trouble yields two callbacks: a failed starting stage with the item, then a
            // purchase failure of type IAB_SETUP without a purchase.
            purchaseStateListener.onGPCPurchaseFailed(error(ERROR_CLIENT_UNAVAILABLE, null), GPCPurchaseFailureType.IAB_SETUP, null);
            return null;
        }
        purchaseStateListener.onGPCPurchaseStartingFinished(GPCException.noneException(), item, subscriptionPayload);
        return item;
    }

    /**
     * Asks the store for all purchases it holds, in-app and subscription together, and runs next
     * only when none of this item is pending. For example, a held purchase of the same sku in
     * PURCHASE_STATE_PENDING stops the flow with ERROR_PENDING_PURCHASE before any order is
     * created.
     */
    private void withoutPendingPurchase(final String itemId, final Runnable next) {
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases) {
                for (GPCPaymentClientPurchase purchase : purchases) {
                    if (itemId.equals(purchase.getSku()) && purchase.getPurchaseState() == GPCPaymentClientPurchase.PURCHASE_STATE_PENDING) {
                        purchaseStateListener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(error(ERROR_PENDING_PURCHASE, null), itemId);
                        return;
                    }
                }
                next.run();
            }
        });
    }

    /**
     * The gateway order comes back asynchronously; this listener turns it into the preparing stage
     * and then the store flow.
     */
    private PaymentOrdersNoListener orderListener(final String itemId, final String itemType, final String offerToken, final String developerPayload) {
        return new PaymentOrdersNoListener() {
            @Override
            public void onPaymentOrdersNoFinished(GPCException exception, String ordersNo) {
                if (exception.isOccurred()) {
                    // A failed order ends the flow at the preparing stage, with the gateway
                    // exception as the underlying cause; no purchase-failed callback follows.
                    purchaseStateListener.onGPCPurchasePreparingFinished(error(ERROR_ORDER, exception));
                    return;
                }
                purchaseStateListener.onGPCPurchasePreparingFinished(GPCException.noneException());
                GPCPaymentPurchaseParams params = new GPCPaymentPurchaseParams(0);
                params.putParam("itemType", itemType);
                // The user id goes to the store as extra data next to the item type; the order
                // number is passed separately as the flow's order argument.
                params.putParam("extraData", userId);
                // Opens the store's purchase screen; its answer comes back through
                // purchasedListener for this item.
                paymentClient.purchaseFlow(itemId, ordersNo, offerToken, developerPayload, params, purchasedListener(itemId));
            }
        };
    }

    private PaymentClientPurchasedListener purchasedListener(final String itemId) {
        return new PaymentClientPurchasedListener() {
            @Override
            public void onPaymentClientPurchased(int resultCode, String message, List<GPCPaymentClientPurchase> purchases) {
                GPCPaymentClientPurchase purchase = null;
                // Keeps the last purchase whose sku matches this item; purchases of other items in
                // the answer are ignored.
                for (GPCPaymentClientPurchase candidate : purchases) {
                    if (itemId.equals(candidate.getSku())) {
                        purchase = candidate;
                    }
                }
                // Cancellation is checked first, so a cancel is reported as IAB_CANCELED whatever
                // purchases came with it.
                if (resultCode == BillingResultCode.CANCELLED) {
                    purchaseStateListener.onGPCPurchaseFailed(error(ERROR_STORE_CANCELED, null), GPCPurchaseFailureType.IAB_CANCELED, null);
                } else if (resultCode != BillingResultCode.OK || purchase == null) {
                    LogUtils.e(TAG, "store purchase failed:" + resultCode + "," + message);
                    purchaseStateListener.onGPCPurchaseFailed(error(ERROR_STORE_PURCHASE, null), GPCPurchaseFailureType.IAB_PURCHASE, purchase);
                } else if (purchase.getPurchaseState() == GPCPaymentClientPurchase.PURCHASE_STATE_PENDING) {
                    purchaseStateListener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(error(ERROR_PENDING_PURCHASE, null), itemId);
                } else {
                    // The store's success is reported before the gateway has seen the purchase;
                    // the final outcome follows as finished, or failed with GPC_GATEWAY.
                    purchaseStateListener.onGPCPurchaseSuccessFromPlatfrom(purchase);
                    deliver(purchase, new Delivered() {
                        @Override
                        public void onDelivered(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult) {
                            if (exception.isOccurred()) {
                                purchaseStateListener.onGPCPurchaseFailed(exception, GPCPurchaseFailureType.GPC_GATEWAY, purchase);
                            } else {
                                purchaseStateListener.onGPCPurchaseFinished(exception, purchase, gatewayResult);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * One callback shape for both live purchases and redelivery, so deliver needs no knowledge of
     * who asked.
     */
    private interface Delivered {
        void onDelivered(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);
    }

    /**
     * Has the gateway deliver a paid purchase, then finishes it at the store: an in-app purchase is
     * verified and consumed, a subscription notified and acknowledged. A purchase the gateway
     * refuses stays unfinished at the store.
     */
    private void deliver(final GPCPaymentClientPurchase purchase, final Delivered delivered) {
        // The branch is chosen by the purchase's own item type as the store reports it, not by
        // which subscribe or pay method started the flow.
        if (PayStatus.SUBS.equals(purchase.getItemType())) {
            subscriptionService.notifySubscription(userId, purchase, new SubscriptionNotifyListener() {
                @Override
                public void onSubscriptionNotifyFinished(GPCException exception, SubscriptionResult result) {
                    // The gateway refuses when the call fails or when its result is not a success;
                    // either way the purchase stays unacknowledged.
                    if (exception.isOccurred() || !result.isSuccess()) {
                        LogUtils.e(TAG, "subscription refused:" + (result == null ? exception.getCode() : result.message));
                        // The underlying cause is attached only for a failed call; a refused
                        // result gives a bare ERROR_GATEWAY.
                        delivered.onDelivered(error(ERROR_GATEWAY, exception.isOccurred() ? exception : null), purchase, null);
                        return;
                    }
                    // Acknowledging only after the gateway accepts keeps a refused subscription
                    // unacknowledged, so redeliver picks it up again.
                    paymentClient.acknowledgePurchase(purchase, purchase.getOrderId(), new PaymentClientAcknowledgePurchaseListener() {
                        @Override
                        public void onAcknowledgePurchaseFinished(int resultCode, String purchaseId) {
                            LogUtils.i(TAG, "acknowledged:" + purchaseId + "," + resultCode);
                            // Success is reported whatever code the acknowledgement returns; the
                            // code is only logged. Subscriptions carry no gateway result.
                            delivered.onDelivered(GPCException.noneException(), purchase, null);
                        }
                    });
                }
            });
            return;
        }
        // An in-app purchase is verified by the gateway; its result is what the listener gets on
        // success.
        purchaseService.verifyPurchase(userId, purchase, new PaymentGatewayResultListener() {
            @Override
            public void onPaymentGatewayResultFinished(GPCException exception, final GPCPaymentGatewayResult result) {
                if (exception.isOccurred()) {
                    delivered.onDelivered(error(ERROR_GATEWAY, exception), purchase, null);
                    return;
                }
                // Consuming only after verification keeps a refused purchase at the store, where
                // redeliver finds it again.
                paymentClient.consume(purchase, purchase.getOrderId(), new PaymentClientConsumePurchaseListener() {
                    @Override
                    public void onConsumePurchaseFinished(int resultCode, String purchaseId) {
                        LogUtils.i(TAG, "consumed:" + purchaseId + "," + resultCode);
                        // Success is reported whatever code the consume returns; that code is only
                        // logged.
                        delivered.onDelivered(GPCException.noneException(), purchase, result);
                    }
                });
            }
        });
    }

    /**
     * Delivers again each paid purchase the store still holds unfinished (in-app not consumed,
     * subscription not acknowledged), once the client is ready and a redelivery listener is set.
     */
    private void redeliver() {
        // Called from both the init callback and setRedeliveryListener; it returns here until both
        // conditions hold.
        if (!clientReady || redeliveryListener == null) {
            return;
        }
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases) {
                for (GPCPaymentClientPurchase purchase : purchases) {
                    // Every in-app purchase the store still holds is unconsumed, so each counts; a
                    // subscription counts only while unacknowledged. For example, an acknowledged
                    // subscription is skipped, and an unconsumed in-app purchase is delivered
                    // again.
                    boolean unfinished = PayStatus.INAPP.equals(purchase.getItemType()) || !purchase.isAcknowledged();
                    // Pending purchases are skipped; only paid ones are delivered again.
                    if (purchase.getPurchaseState() == GPCPaymentClientPurchase.PURCHASE_STATE_PURCHASED && unfinished) {
                        deliver(purchase, new Delivered() {
                            @Override
                            public void onDelivered(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult) {
                                // One callback per delivered purchase, each arriving when its own
                                // gateway and store steps finish.
                                redeliveryListener.onGPCPurchaseRedeliveryFinished(exception, purchase, gatewayResult);
                            }
                        });
                    }
                }
            }
        });
    }
}
