/*
 * Drives purchases through GPCPayment and the Play BillingClient. The static paid and pending
 * switches on BillingClient decide how the store answers, and tearDown turns both off again.
 * PaymentTestSupport records each stage the purchase listener hears as a string, and the tests
 * wait for a stage prefix before comparing the whole list. storePurchase asks the payment client
 * which purchases the store still holds, which tells consumed ones apart from ones kept for
 * redelivery. Orders made at the backend are read from PaymentRoutes.ORDERS by user ID.
 */
package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.PaymentRoutes;

import com.android.billingclient.api.BillingClient;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.syvitia.android.clashoflords2it.TestGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment part 2: buying, subscribing and re-paying through Play Billing (unpaid unless a test
 * switches the stand-in to paid), pending purchases and redelivery.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCPaymentPurchaseTest {

    /**
     * Character hero-1 on server 7, used for every purchase in this class.
     */
    private final GPCPaymentPayload payload = new GPCPaymentPayload("hero-1", 7);

    @After
    public void tearDown() {
        BillingClient.paid = false;
        BillingClient.pending = false;
    }

    /** The purchase of the item the store still holds, or null. */
    private static GPCPaymentClientPurchase storePurchase(PaymentTestSupport support, final String sku) {
        // The slot is read right after the call, so it is filled only if queryPurchases calls back
        // before returning.
        final GPCPaymentClientPurchase[] held = new GPCPaymentClientPurchase[1];
        support.payment.newPayment.paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases) {
                for (GPCPaymentClientPurchase purchase : purchases) {
                    // If several purchases share the sku, the last one listed wins.
                    if (sku.equals(purchase.getSku())) {
                        held[0] = purchase;
                    }
                }
            }
        });
        return held[0];
    }

    @Test
    public void payAnswersUnpaidByDefault() {
        PaymentTestSupport support = PaymentTestSupport.start("20011").loadItems();

        // With paid off the store reports a cancel: the order is prepared, then the flow fails
        // with 120205 and type IAB_CANCELED.
        support.payment.pay("1001", payload);
        support.await("failed");

        assertEquals("[starting:0:1001, preparing:0, failed:120205:IAB_CANCELED]", support.stages.toString());
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() {
        PaymentTestSupport support = PaymentTestSupport.start("20012").loadItems();
        BillingClient.paid = true;

        support.payment.pay("1001", payload);
        support.await("finished");

        assertEquals("[starting:0:1001, preparing:0, finished:0:1001]", support.stages.toString());
        GPCPaymentGatewayResult result = support.gatewayResults.get(0);
        assertEquals("20012", result.getUserId());
        assertEquals(result.getOrderNo(), support.purchases.get(0).getObfuscatedAccountId());
        // A finished in-app purchase is consumed, so the store no longer holds it.
        assertNull("consumed", storePurchase(support, "1001"));
    }

    @Test
    public void subscriptionIsNotifiedAndAcknowledged() {
        PaymentTestSupport support = PaymentTestSupport.start("20013").loadItems();
        // Subscribing to 1004 while 2001 is the recurring item only reports recurring:2001:1004,
        // at once, and starts no purchase.
        support.payment.subscribeTo("1004", payload);
        assertEquals("[recurring:2001:1004]", support.stages.toString());
        BillingClient.paid = true;

        support.payment.subscribeTo("2001", payload);
        support.await("finished");

        assertEquals("[recurring:2001:1004, starting:0:2001, preparing:0, finished:0:2001]", support.stages.toString());
        // The subscription is acknowledged rather than consumed, so the store still holds 2001.
        assertTrue(storePurchase(support, "2001").isAcknowledged());
    }

    @Test
    public void fraudPayOrdersARepayOfThePurchaseToken() throws Exception {
        PaymentTestSupport support = PaymentTestSupport.start("20014").loadItems();

        support.payment.fraudPay("1001", "old-token", payload);
        // The flow fails since paid is off, but by then the order exists, and that order is what
        // this test reads.
        support.await("failed");

        JSONObject order = null;
        // If the user has several orders, the last one seen wins.
        for (JSONObject candidate : PaymentRoutes.ORDERS.values()) {
            if ("20014".equals(candidate.getString("u_id"))) {
                order = candidate;
            }
        }
        JSONObject gatewayPayload = new JSONObject(order.getString("payload"));
        assertEquals("5", gatewayPayload.getString("pm_type"));
        assertEquals("old-token", gatewayPayload.getString("rmid"));
    }

    @Test
    public void aPendingPurchaseOfTheItemStopsTheNextOne() {
        PaymentTestSupport support = PaymentTestSupport.start("20015").loadItems();
        BillingClient.paid = true;
        BillingClient.pending = true;

        support.payment.pay("1002", payload);
        support.await("pending");
        // Orders are counted after the first pending purchase; the second pay must add none.
        int orders = PaymentRoutes.ORDERS.size();
        support.stages.clear();
        support.payment.pay("1002", payload);
        support.await("pending");

        // The second try stops after starting and reports pending with 120208 instead of
        // preparing.
        assertEquals("[starting:0:1002, pending:120208:1002]", support.stages.toString());
        assertEquals("no order for the second try", orders, PaymentRoutes.ORDERS.size());
    }

    @Test
    public void failureStagesNameWhereThePurchaseStopped() {
        PaymentTestSupport support = PaymentTestSupport.start("20016").loadItems();
        // An unknown item fails at once at starting with 120201 and no item.
        support.payment.pay("9999", payload);
        assertEquals("[starting:120201:null]", support.stages.toString());

        support.stages.clear();
        BillingClient.paid = true;
        // Deleting this user's orders right after preparing makes the gateway step fail with
        // 120206 GPC_GATEWAY while the paid purchase stays at the store.
        support.onPreparing = () -> PaymentRoutes.ORDERS.values().removeIf(order -> "20016".equals(order.optString("u_id")));
        support.payment.pay("1006", payload);
        support.await("failed");

        assertEquals("[starting:0:1006, preparing:0, failed:120206:GPC_GATEWAY]", support.stages.toString());
        assertEquals("1006", support.purchases.get(0).getSku());
        assertNotNull("kept at the store for redelivery", storePurchase(support, "1006"));

        support.stages.clear();
        // 1003 has no store price, so the store flow fails with IAB_PURCHASE; index 2 is the stage
        // after starting and preparing.
        support.payment.pay("1003", payload);
        support.await("failed");
        assertEquals("not sold in the store", "failed:120204:IAB_PURCHASE", support.stages.get(2));

        support.stages.clear();
        // A SAMSUNG payment reporting to the same listener; after its items load, pay fails with
        // 120202 and IAB_SETUP.
        GPCPayment samsung = new GPCPayment(support.payment.getActivity(), GPCSDKConstant.PaymentType.SAMSUNG);
        samsung.initialize(support);
        final boolean[] loaded = new boolean[1];
        samsung.loadItems((e, items) -> loaded[0] = true);
        TestGame.idleUntil(() -> loaded[0]);
        samsung.pay("1001", payload);
        assertEquals("no store client for the type", "[starting:120202:1001, failed:120202:IAB_SETUP]", support.stages.toString());
    }

    @Test
    public void unfinishedPurchasesAreRedelivered() {
        final PaymentTestSupport support = PaymentTestSupport.start("20017").loadItems();
        BillingClient.paid = true;
        final String[] orderNo = new String[1];
        // Creates an order and starts a store purchase directly through the client, bypassing
        // GPCPayment's flow, so the purchase stays unfinished at the store.
        PaymentFactory.getPurchaseService().createOrder("20017", "game", "1001", "{}", (e, ordersNo) -> orderNo[0] = ordersNo);
        TestGame.idleUntil(() -> orderNo[0] != null);
        GPCPaymentPurchaseParams params = new GPCPaymentPurchaseParams(0);
        params.putParam("itemType", "inapp");
        support.payment.newPayment.paymentClient.purchaseFlow("1001", orderNo[0], null, "{}", params, (code, message, purchases) -> { });
        final List<String> redelivered = new ArrayList<>();

        // After the listener is set, the wait ends once 1001 is reported with code 0 under the
        // order number made above.
        support.payment.setRedeliveryListener((GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result) ->
                redelivered.add(exception.getCode() + ":" + purchase.getSku() + ":" + (result == null ? null : result.getOrderNo())));
        TestGame.idleUntil(() -> redelivered.contains("0:1001:" + orderNo[0]));

        // Redelivery consumed the purchase, so the store no longer holds it.
        assertNull(storePurchase(support, "1001"));
    }
}
