/*
 * Builds GPCPaymentClientSkuDetails from Play SkuDetails, Samsung ProductVo and Huawei
 * ProductInfo, writes each to JSON with toJson, reads it back with createfromJson and checks which
 * fields survive. Store-specific fields land in the extend-fields map as strings keyed by getter
 * names. Subscription offers with their original and promotion contracts also make the trip, and a
 * JSON text without _version gives details with no sku.
 */
package com.garbelix.sdk.payment.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.ProductInfo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Store product details from Play, Samsung and Huawei, and their JSON round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCPaymentClientSkuDetailsTest {

    private static GPCPaymentClientSkuDetails roundTrip(GPCPaymentClientSkuDetails details) {
        // Serialises and parses back, so each assertion covers both directions.
        return GPCPaymentClientSkuDetails.createfromJson(details.toJson());
    }

    @Test
    public void playSkuDetailsSurviveTheJsonRoundTrip() throws Exception {
        GPCPaymentClientSkuDetails details = roundTrip(new GPCPaymentClientSkuDetails("inapp", new SkuDetails(
                "{\"productId\":\"1001\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"Gems\"}")));

        assertEquals("1001", details.getSku());
        assertEquals("$0.99", details.getOriginalPrice());
        assertEquals(990000, details.getPriceAmountMicros());
        assertEquals("USD", details.getPriceCurrencyCode());
        // getIntroductoryPriceCycles is kept as the text 0 although the input JSON had no such
        // field.
        assertEquals("0", details.getExtendFields().get("getIntroductoryPriceCycles"));
        // Play details built from this JSON carry no offers, so after the trip the offer list is
        // null.
        assertNull("no offers are written, none are read", details.getSubscriptionOfferDetails());
    }

    @Test
    public void samsungAndHuaweiProductsConvert() throws Exception {
        GPCPaymentClientSkuDetails samsung = roundTrip(new GPCPaymentClientSkuDetails(new ProductVo(
                "{\"itemId\":\"1002\",\"type\":\"item\",\"itemPrice\":4.99,\"itemPriceString\":\"$4.99\",\"currencyCode\":\"USD\",\"subscriptionDurationUnit\":\"MONTH\"}")));
        assertEquals("1002", samsung.getSku());
        // itemPrice 4.99 becomes micros: 4.99 × 1,000,000 = 4990000.
        assertEquals(4990000, samsung.getOriginalPriceAmountMicros());
        assertEquals("MONTH", samsung.getExtendFields().get("getSubscriptionDurationUnit"));

        GPCPaymentClientSkuDetails huawei = roundTrip(new GPCPaymentClientSkuDetails("subs", new ProductInfo(
                "{\"productId\":\"2001\",\"priceType\":2,\"price\":\"$9.99\",\"microsPrice\":9990000,\"currency\":\"USD\",\"subProductLevel\":3}")));
        assertEquals("subs", huawei.getType());
        assertEquals(9990000, huawei.getPriceAmountMicros());
        // The Huawei subProductLevel is kept as the text 3 under its getter name.
        assertEquals("3", huawei.getExtendFields().get("getSubProductLevel"));
        // The Huawei product's raw JSON comes back as an empty string after the trip.
        assertEquals("", huawei.getJson());
    }

    @Test
    public void subscriptionOffersKeepTheirContracts() {
        GPCSubscriptionOfferDetails offer = new GPCSubscriptionOfferDetails();
        offer.setToken("offer-1");
        offer.setTags(Arrays.asList("trial"));
        // TYPE_GOOGLE_BIILING_V5 reads back as type 1.
        offer.setType(GPCSubscriptionOfferDetails.TYPE_GOOGLE_BIILING_V5);
        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
        contract.setPrice("$9.99");
        contract.setBillingPeriod("P1M");
        contract.setRecurrenceMode(1);
        offer.setOriginalContract(contract);
        GPCSubscriptionOfferDetails.Contract trial = new GPCSubscriptionOfferDetails.Contract();
        trial.setBillingPeriod("P1W");
        // The trial phase goes into the offer's own promotion list, which is then written out with
        // it.
        offer.getPromotionContracts().add(trial);
        GPCPaymentClientSkuDetails details = new GPCPaymentClientSkuDetails();
        details.setSubscriptionOfferDetails(new ArrayList<>(Arrays.asList(offer)));

        GPCSubscriptionOfferDetails read = roundTrip(details).getSubscriptionOfferDetails().get(0);
        assertEquals("offer-1", read.getToken());
        assertEquals(Arrays.asList("trial"), read.getTags());
        assertEquals("P1M", read.getOriginalContract().getBillingPeriod());
        assertEquals(1, read.getOriginalContract().getRecurrenceMode());
        assertEquals(1, read.getType());
        assertEquals("P1W", read.getPromotionContracts().get(0).getBillingPeriod());

        // Without _version the parse stops, so the sku stays null although the text has one.
        assertNull("a text without _version stops the parse", GPCPaymentClientSkuDetails.createfromJson("{\"sku\":\"x\"}").getSku());
    }
}
