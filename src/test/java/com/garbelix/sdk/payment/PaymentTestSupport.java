/*
 * Test helper shared by the payment tests. start signs a user in, initialises Google Play payment
 * through the game's stub with this object as purchase listener, and keeps the resulting
 * GPCPayment. loadItems and await block by idling the game until a callback sets a flag or a
 * matching stage string appears. Every purchase callback appends a colon-joined string of stage,
 * error code and one key value to stages. The finished callback also keeps the purchase and the
 * gateway result, and the failed callback keeps the purchase.
 */
package com.garbelix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.garbelix.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Starts the game with a signed-in user and payment initialised as the game does it, and records
 * each purchase stage the game hears of (e.g. "failed:120205:IAB_CANCELED").
 */
public class PaymentTestSupport implements GPCPayment.GPCPurchaseListener {

    /**
     * Guarded by its own monitor in both record and await.
     */
    public final List<String> stages = new ArrayList<>();
    public final List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
    public final List<GPCPaymentGatewayResult> gatewayResults = new ArrayList<>();
    public GPCPayment payment;
    public List<GPCGameItem> items;
    /**
     * Set by the last load callback; a successful load gives an error whose isNone is true, not
     * null.
     */
    public GPCException loadError;
    /** Runs when the order is made, before the store's purchase flow. */
    public Runnable onPreparing;

    public static PaymentTestSupport start(String userId) {
        // Both switches are static, so they are reset on each start to keep an earlier test's
        // settings out.
        BillingClient.paid = false;
        BillingClient.pending = false;
        col game = TestGame.start();
        // The session is set before initPayment, so payment starts for this user, with access
        // token access-<userId>.
        GPCSessionManager.sharedInstance().setCurrentSession(game, new GPCSession(userId, "access-" + userId, "gpc"));
        PaymentTestSupport support = new PaymentTestSupport();
        col.m_mainStub.getInstanceStub().initPayment(game, PaymentType.GOOGLE_PLAY, support);
        support.payment = col.m_mainStub.getInstanceStub().getPayment();
        return support;
    }

    /** Loads the items and waits for them (or the error). */
    public PaymentTestSupport loadItems() {
        return loadItems(listener -> payment.loadItems(listener));
    }

    /** Loads the items through one of the overloads and waits for them (or the error). */
    public PaymentTestSupport loadItems(Consumer<GPCPayment.GPCPaymentItemsListener> overload) {
        // The flag sits in an array so the listener can set it; idleUntil runs the game until it
        // is true.
        final boolean[] done = new boolean[1];
        overload.accept(new GPCPayment.GPCPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> loaded) {
                loadError = exception;
                items = loaded;
                done[0] = true;
            }
        });
        TestGame.idleUntil(() -> done[0]);
        return this;
    }

    /**
     * Linear search by id that returns null when the id is absent.
     */
    public GPCGameItem item(int id) {
        for (GPCGameItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /** Waits until a stage starting with the prefix was heard. */
    public void await(String prefix) {
        // The whole list is scanned each time, so a stage heard earlier also ends the wait; tests
        // clear stages first to wait for a new one.
        TestGame.idleUntil(() -> {
            synchronized (stages) {
                for (String stage : stages) {
                    if (stage.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void record(String stage) {
        synchronized (stages) {
            stages.add(stage);
        }
    }

    @Override
    public void onGPCPurchaseStartingFinished(GPCException error, GPCGameItem newGameItem, GPCSubscriptionPayload newSubscribeToID) {
        // The item id is null when no item was found, e.g. starting:120201:null.
        record("starting:" + error.getCode() + ":" + (newGameItem == null ? null : newGameItem.getId()));
    }

    @Override
    public void onGPCPurchasePreparingFinished(GPCException error) {
        record("preparing:" + error.getCode());
        if (onPreparing != null) {
            // Runs after the stage is recorded, so its effect lands between preparing and the
            // store flow.
            onPreparing.run();
        }
    }

    @Override
    public void onGPCPurchaseFinished(GPCException error, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult) {
        purchases.add(purchase);
        gatewayResults.add(gatewayResult);
        record("finished:" + error.getCode() + ":" + purchase.getSku());
    }

    @Override
    public void onGPCPurchaseFailed(GPCException error, GPCPayment.GPCPurchaseFailureType type, GPCPaymentClientPurchase purchase) {
        purchases.add(purchase);
        record("failed:" + error.getCode() + ":" + type);
    }

    @Override
    public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException error, String productId) {
        record("pending:" + error.getCode() + ":" + productId);
    }

    @Override
    public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem recurringGameItem, GPCGameItem oldGameItem, GPCSubscriptionPayload newSubscribeToID) {
        record("recurring:" + recurringGameItem.getId() + ":" + oldGameItem.getId());
    }
}
