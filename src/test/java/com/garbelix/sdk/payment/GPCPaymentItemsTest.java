/*
 * Checks item loading against the backend routes. Each test starts the game for its own user ID
 * through PaymentTestSupport, loads the catalogue and inspects prices, categories, the purchase
 * limit and subscription offers. Other tests feed the loader's result listener by hand to see how
 * service error codes are rewrapped. Others build gateway payloads to see which character, server
 * and order-type fields end up in the JSON. PaymentRoutes.itemsUnavailable is static state read by
 * the routes, so tearDown resets it after every test.
 */
package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.PaymentRoutes;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGameItemPricing;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentCardsLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payment part 1: the item catalogue with store prices, the purchase limit, the loader's error
 * codes and the order payloads.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCPaymentItemsTest {

    @After
    public void tearDown() {
        // Reset because the flag is static and aFailedLoadAnswersWithTheCachedCatalogue turns it
        // on; left on, later tests in the same run would see failed loads.
        PaymentRoutes.itemsUnavailable = false;
    }

    @Test
    public void loadItemsGivesTheCatalogueWithStorePricesAndThePurchaseLimit() {
        PaymentTestSupport support = PaymentTestSupport.start("20009");
        support.payment.setGameItemDefaultPriceTagText("Soon");
        // Before any load the limit reads as the None value; after the load it becomes the
        // backend's 2.
        assertEquals(GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue(), support.payment.getPurchaseLimit());

        support.loadItems();

        assertTrue(support.loadError.isNone());
        assertEquals(7, support.items.size());
        // The seven items come back with subscriptions ordered ahead of the rest, so id 2001 is
        // first.
        assertEquals("subscriptions come first", 2001, support.items.get(0).getId().intValue());
        assertEquals(2, support.payment.getPurchaseLimit());
        // The tag falls back in order: the store price ($0.99 for 1001), then the USD standard
        // price when the store lacks the item (1003), then the default text set above when there
        // is neither (1005).
        assertEquals("store price", "$0.99", support.item(1001).getPricing().getPriceTag().getText());
        assertEquals(70, support.item(1002).getFreePoints().intValue());
        assertEquals("not in the store: standard price", "USD 1.99", support.item(1003).getPricing().getPriceTag().getText());
        assertEquals("no price at all: default text", "Soon", support.item(1005).getPricing().getPriceTag().getText());
        assertEquals(GPCGameItem.Category.ACTIVITY, support.item(1005).getCategory());
        GPCGameItem subscription = support.item(2001);
        assertEquals("$9.99", subscription.getPricing().getPriceTag().getText());
        // A subscription's in-store price carries the offer token of its base contract, and its
        // promotion price has the trial mode.
        assertEquals("offer-2001-base", subscription.getPricing().getInStorePrice().getPriceContract().getOfferToken());
        assertEquals(GPCGameItemPricingContract.GPCPricingContractModeTrial, subscription.getPromotionPrice().getContractMode());
    }

    @Test
    @Config(qualifiers = "en")
    public void standardPricesAreInUsdWhereTheDeviceLocaleHasNoCurrency() {
        // The qualifier en gives a locale with no country, so the standard price is the USD one.
        GPCGameItemPricing pricing = PaymentTestSupport.start("20006").loadItems().item(1003).getPricing();
        assertEquals("no country", "USD 1.99", pricing.getPriceTag().getText());
        // The region changes after loading, and getStandardPrice(null) asked afterwards still
        // answers USD.
        RuntimeEnvironment.setQualifiers("en-rAQ");
        assertEquals("a region without currency", "USD", pricing.getStandardPrice(null).getCurrency());
    }

    @Test
    public void overloadsLoadTheItemsOfTheirGameCodesAndChannel() {
        PaymentTestSupport cards = PaymentTestSupport.start("20004");
        // Each overload limits the load to its game codes or channel; the expected lists below
        // show which items each returns.
        cards.loadItems(listener -> cards.payment.loadItems(Arrays.asList("cards", "gifts"), listener));
        PaymentTestSupport samsung = PaymentTestSupport.start("20005");
        samsung.loadItems(listener -> samsung.payment.loadItems("samsung", listener));

        assertEquals("[2001, 1004, 1005]", ids(cards.items));
        assertEquals("[1001, 1005]", ids(samsung.items));
    }

    /**
     * Joins the ids in list order, e.g. "[1001, 1005]", so the assertions also check ordering.
     */
    private static String ids(List<GPCGameItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (GPCGameItem item : items) {
            ids.add(item.getId());
        }
        return ids.toString();
    }

    @Test
    public void loadItemsWithoutAUserFailsAtOnce() {
        PaymentTestSupport support = PaymentTestSupport.start("20001");
        // With an empty user ID, loadItems returns false and has already called the listener with
        // 120105 when it returns, so no wait is needed.
        support.payment.setUserID("");
        final GPCException[] error = new GPCException[1];

        boolean started = support.payment.loadItems(new GPCPayment.GPCPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items) {
                error[0] = exception;
            }
        });

        assertFalse(started);
        assertEquals("120105", error[0].getCode());
    }

    @Test
    public void aFailedLoadAnswersWithTheCachedCatalogue() {
        // A first successful load for this user fills the cache; the second start then sees the
        // service fail and answers with 6000 plus the seven cached items.
        PaymentTestSupport.start("20003").loadItems();
        PaymentRoutes.itemsUnavailable = true;

        PaymentTestSupport support = PaymentTestSupport.start("20003").loadItems();

        assertEquals("6000", support.loadError.getCode());
        assertEquals(7, support.items.size());
        // Prices read from the cache carry the cache source, while the store text for 1001 is
        // still $0.99.
        assertEquals(GPCGameItemPriceSource.GPCGameItemPriceSourceCache, support.item(1003).getPricing().getPriceTag().source());
        assertEquals("$0.99", support.item(1001).getPricing().getPriceTag().getText());
    }

    @Test
    public void loaderMapsServiceErrorsToItsCodes() {
        PaymentTestSupport.start("20001");
        final List<String> codes = new ArrayList<>();
        // The listener comes straight from a loader and is fed errors by hand, so no request is
        // made.
        BasePaymentCardsLoader.GPCServiceResultListener listener = new GPCPaymentCardsLoader("20001", "android", null).createResultListener(
                new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener() {
                    @Override
                    public void onPaymentCardsLoaded(GPCException exception, BasePaymentCardsLoader.Result result) {
                        // Each entry reads outer<underlying code, with +result only when a result
                        // was passed.
                        codes.add(exception.getCode() + "<" + exception.getUnderlyingException().getCode() + (result == null ? "" : "+result"));
                    }

                    @Override
                    public void onPaymentCardsLoadedWithCache(GPCException exception, BasePaymentCardsLoader.Result result) {
                        codes.add("cache:" + exception.getCode() + ":" + result.getGameItems().size() + ":" + result.getPurchaseLimit());
                    }
                });

        // Expected mapping: 4000 and 6000 become 120102, 5000 and 5001 become 120103, and 120304
        // becomes 120101.
        for (String code : new String[]{"4000", "6000", "5000", "5001", "120304"}) {
            listener.onPaymentItemsLoadFinished(GPCException.exception(code), null);
        }
        // Even when handed null, the cached path passes on the unwrapped 4000 and an empty result
        // with no items and limit 0.
        listener.onPaymentItemsLoadFinishedWithCache(GPCException.exception("4000"), null);

        assertEquals("[120102<4000, 120102<6000, 120103<5000, 120103<5001, 120101<120304, cache:4000:0:0]", codes.toString());
    }

    @Test
    public void orderPayloadsCarryTheCharacterAndTheOrderType() throws Exception {
        PaymentTestSupport.start("20001");
        GPCPaymentPayload custom = new GPCPaymentPayload("hero-1", 7);
        custom.setValue("note", "x");
        // The payload's own character replaces a cha_id set among the custom values, so ignored
        // must not appear.
        custom.setValue("cha_id", "ignored");
        JSONObject normal = new JSONObject(GPCGatewayPayload.generateInAppItemPayload("20001", null, "token", custom));
        assertEquals("hero-1", normal.getString("cha_id"));
        assertEquals(7, normal.getInt("server_id"));
        assertEquals("x", normal.getString("note"));
        // A null order type gives pm_type 1 and no rmid; FRAUD_REPAY below gives pm_type 5 and
        // puts the token in rmid.
        assertEquals("1", normal.getString("pm_type"));
        assertFalse(normal.has("rmid"));

        // With no payload passed, the character comes from the game delegate; the delegate lives
        // in global configuration, so it is cleared at the end.
        GPCConfigurationManager.sharedInstance().configuration().setGameDelegate(new GPCGameDelegate() {
            @Override
            public GPCCharacter getCharacter() {
                return new GPCCharacter("from-game");
            }

            @Override
            public GPCServerInfo getServerInfo() {
                return null;
            }
        });
        JSONObject fraud = new JSONObject(GPCGatewayPayload.generateInAppItemPayload("20001", GPCSDKConstant.OrderType.FRAUD_REPAY, "token", null));
        assertEquals("from-game", fraud.getString("cha_id"));
        assertEquals("5", fraud.getString("pm_type"));
        assertEquals("token", fraud.getString("rmid"));

        // The subscription payload nests the order payload as a JSON string under payload.
        JSONObject subscription = new JSONObject(GPCGatewayPayload.generateSubItemPayload("20001", "game", custom));
        assertEquals("hero-1", new JSONObject(subscription.getString("payload")).getString("cha_id"));
        GPCConfigurationManager.sharedInstance().configuration().setGameDelegate(null);
    }
}
