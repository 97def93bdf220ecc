/*
 * Holds one store product listing: its SKU, display prices, prices in micros, currency, title,
 * description, raw store JSON, store-specific extra fields and optional subscription offers. It is
 * built from a Play Billing SkuDetails, a Samsung IAP ProductVo or a Huawei IAP ProductInfo, or
 * restored from JSON. toJson writes a versioned object and createfromJson reads the same keys
 * back, so a key renamed on one side must be renamed on the other; readContract parses the
 * contract shape that toJson writes both flat on an offer and inside "promotionContracts". The
 * extras live in a string map filled by the putExtendField overloads, and createGameItemPriceProxy
 * exposes the price fields through GameItemPriceProxy.
 */
package com.garbelix.sdk.payment.bean;

import com.android.billingclient.api.SkuDetails;
import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.util.LogUtils;
import com.huawei.hms.iap.entity.ProductInfo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCPaymentClientSkuDetails {

    /**
     * Written as "_version" by toJson; createfromJson requires the key to exist but never compares
     * its value.
     */
    private static final int JSON_VERSION = 1;
    private static final String LOG_TAG = "GPCPaymentClientSkuDeta";

    /**
     * Store-specific extras keyed by the store getter name, all values kept as text; they
     * round-trip through "_extendJsonObject".
     */
    private Map<String, String> extendFields = new HashMap<>();
    private String itemType;
    private String sku;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;
    /**
     * Raw store JSON for Play and Samsung products, an empty string for Huawei ones; toString
     * prints only this.
     */
    private String json;
    /**
     * Stays null unless set or parsed; toJson omits the key when this is null or empty.
     */
    private List<GPCSubscriptionOfferDetails> subscriptionOfferDetails;
    
    public GPCPaymentClientSkuDetails() {}
    
    /**
     * Never throws: any parse failure is caught and logged, and the object is returned with
     * whatever fields were read before the failure, so invalid or empty input yields an object
     * with null strings and zero amounts.
     */
    public static GPCPaymentClientSkuDetails createfromJson(String json) {
        
        GPCPaymentClientSkuDetails details = new GPCPaymentClientSkuDetails();

        try {

            JSONObject jsonObj = new JSONObject(json);
            // Throws when the version field is missing, aborting the parse.
            jsonObj.getInt("_version");
            // isNull is true both for an absent key and for a JSON null, so either case leaves the
            // field at its default.
            if (!jsonObj.isNull("itemType")) details.itemType = jsonObj.getString("itemType");
            if (!jsonObj.isNull("sku")) details.sku = jsonObj.getString("sku");
            if (!jsonObj.isNull("type")) details.type = jsonObj.getString("type");
            if (!jsonObj.isNull("price")) details.price = jsonObj.getString("price");
            if (!jsonObj.isNull("priceAmountMicros")) details.priceAmountMicros = jsonObj.getLong("priceAmountMicros");
            if (!jsonObj.isNull("originalPrice")) details.originalPrice = jsonObj.getString("originalPrice");
            if (!jsonObj.isNull("originalPriceAmountMicros")) details.originalPriceAmountMicros = jsonObj.getLong("originalPriceAmountMicros");
            if (!jsonObj.isNull("priceCurrencyCode")) details.priceCurrencyCode = jsonObj.getString("priceCurrencyCode");
            if (!jsonObj.isNull("title")) details.title = jsonObj.getString("title");
            if (!jsonObj.isNull("description")) details.description = jsonObj.getString("description");
            if (!jsonObj.isNull("json")) details.json = jsonObj.getString("json");
            if (!jsonObj.isNull("_extendJsonObject")) {
                JSONObject extendObj =  jsonObj.getJSONObject("_extendJsonObject");
                Iterator<String> keys = extendObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    details.extendFields.put(key, extendObj.getString(key));
                }
            }
            // An empty JSON array gives an empty list here, but toJson never writes an empty list,
            // so a list emptied before saving comes back as null.
            if (!jsonObj.isNull("subscriptionOfferDetails")) {
                details.subscriptionOfferDetails = new ArrayList<>();
                JSONArray jsonArray = jsonObj.getJSONArray("subscriptionOfferDetails");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    GPCSubscriptionOfferDetails offerDetails = new GPCSubscriptionOfferDetails();
                    // The offer is added before its fields are read, so if a later key fails to
                    // parse, a partly filled offer stays in the list.
                    details.subscriptionOfferDetails.add(offerDetails);
                    if (!obj.isNull("token")) offerDetails.setToken(obj.getString("token"));
                    if (!obj.isNull("tags")) {
                        JSONArray array = obj.getJSONArray("tags");
                        List<String> tags = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            tags.add(array.getString(j));
                        }
                        offerDetails.setTags(tags);
                    }
                    if (!obj.isNull("type")) offerDetails.setType(obj.getInt("type"));

                    // The original contract is stored flat on the offer object and is detected by
                    // the "price" key alone; toJson drops a null price, so only a contract that
                    // has a price is restored.
                    if (!obj.isNull("price")) {
                        offerDetails.setOriginalContract(readContract(obj));
                    }
                    if (!obj.isNull("promotionContracts")) {
                        JSONArray array = obj.getJSONArray("promotionContracts");
                        for (int j = 0; j < array.length(); j++) {
                            offerDetails.getPromotionContracts().add(readContract(array.getJSONObject(j)));
                        }
                    }

                }
            }
            

        } catch (Exception ex) {
            // Reached on a missing "_version" or any malformed value; the partly filled object is
            // still returned below.
            LogUtils.e(LOG_TAG, "", ex);
        }
        return details;
    }
    
    /**
     * A contract from the keys toJson writes for it; each field is read only where present.
     */
    private static GPCSubscriptionOfferDetails.Contract readContract(JSONObject obj) throws JSONException {
        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
        if (!obj.isNull("price")) contract.setPrice(obj.getString("price"));
        if (!obj.isNull("priceAmountMicros")) contract.setPriceAmountMicros(obj.getLong("priceAmountMicros"));
        if (!obj.isNull("currencyCode")) contract.setCurrencyCode(obj.getString("currencyCode"));
        if (!obj.isNull("billingCycleCount")) contract.setBillingCycleCount(obj.getInt("billingCycleCount"));
        if (!obj.isNull("billingPeriod")) contract.setBillingPeriod(obj.getString("billingPeriod"));
        if (!obj.isNull("recurrenceMode")) contract.setRecurrenceMode(obj.getInt("recurrenceMode"));
        return contract;
    }

    /**
     * A null value is skipped, so the key stays absent (or keeps its older value) instead of
     * mapping to null.
     */
    public void putExtendField(String key, String value) {
        if (value != null) extendFields.put(key, value);
    }
    
    /**
     * Numbers are stored as decimal text, e.g. 3 becomes "3", so readers must parse them back.
     */
    public void putExtendField(String key, int value) {
        extendFields.put(key, value + "");
    }
    
    public void putExtendField(String key, long value) {
        extendFields.put(key, value + "");
    }
    
    /**
     * Each proxy getter reads this object at call time, so later setter calls are seen through an
     * existing proxy.
     */
    public GameItemPriceProxy createGameItemPriceProxy() {
        return new GameItemPriceProxy() {
            
            @Override
            public String getOriginalPrice() {
                return GPCPaymentClientSkuDetails.this.getOriginalPrice();
            }
            
            @Override
            public long getOriginalPriceAmountMicros() {
                return GPCPaymentClientSkuDetails.this.getOriginalPriceAmountMicros();
            }
            
            @Override
            public String getPrice() {
                return GPCPaymentClientSkuDetails.this.getPrice();
            }
            
            @Override
            public long getPriceAmountMicros() {
                return GPCPaymentClientSkuDetails.this.getPriceAmountMicros();
            }
            
            @Override
            public String getPriceCurrencyCode() {
                return GPCPaymentClientSkuDetails.this.getPriceCurrencyCode();
            }
        };
    }

    /**
     * Copies the Play Billing fields directly; only the extras below are guarded, so a failure
     * there is logged and the core fields are kept.
     */
    public GPCPaymentClientSkuDetails(String itemType, SkuDetails skuDetails) throws JSONException {
        this.itemType = itemType;
        this.sku = skuDetails.getSku();
        this.type = skuDetails.getType();
        this.price = skuDetails.getPrice();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        this.originalPrice = skuDetails.getOriginalPrice();
        this.originalPriceAmountMicros = skuDetails.getOriginalPriceAmountMicros();
        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        this.json = skuDetails.getOriginalJson();
        
        try {
            this.putExtendField("getFreeTrialPeriod", skuDetails.getFreeTrialPeriod());
            this.putExtendField("getIntroductoryPrice", skuDetails.getIntroductoryPrice());
            // Appending "" forces the String overload, so from here on a null getter result is
            // stored as the text "null" rather than skipped, unlike the first two lines.
            this.putExtendField("getIntroductoryPriceAmountMicros", skuDetails.getIntroductoryPriceAmountMicros() + "");
            this.putExtendField("getIntroductoryPriceCycles", skuDetails.getIntroductoryPriceCycles() + "");
            this.putExtendField("getIntroductoryPricePeriod", skuDetails.getIntroductoryPricePeriod() + "");
            this.putExtendField("getSubscriptionPeriod", skuDetails.getSubscriptionPeriod() + "");
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "", ex);
        }
    }

    /**
     * itemType and type both come from the Samsung product type.
     */
    public GPCPaymentClientSkuDetails(ProductVo skuDetails) {
        this.itemType = skuDetails.getType();
        this.sku = skuDetails.getItemId();
        this.type = skuDetails.getType();
        this.price = skuDetails.getItemPriceString();
        this.priceCurrencyCode = skuDetails.getCurrencyCode();
        
        try {
            // The price is a double scaled to micros and truncated toward zero by the cast, e.g.
            // 1.5 becomes 1500000.
            this.priceAmountMicros = (long) (skuDetails.getItemPrice() * 1000000);
            // The original price is set to the current price, as only one price is read from this
            // product.
            this.originalPrice = skuDetails.getItemPriceString();
            this.originalPriceAmountMicros = (long) (skuDetails.getItemPrice() * 1000000);
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "", ex);
        }
        
        this.title = skuDetails.getItemName();
        this.description = skuDetails.getItemDesc();
        this.json = skuDetails.getJsonString();
        try {
            this.putExtendField("getFreeTrialPeriod", skuDetails.getFreeTrialPeriod());
            this.putExtendField("getSubscriptionDurationMultiplier", skuDetails.getSubscriptionDurationMultiplier());
            this.putExtendField("getSubscriptionDurationUnit", skuDetails.getSubscriptionDurationUnit());            
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "", ex);
        }
    }

    /**
     * itemType is the Huawei price type number as text, while type comes from the caller.
     */
    public GPCPaymentClientSkuDetails(String type, ProductInfo info) {
        this.itemType = info.getPriceType() + "";
        this.sku = info.getProductId();
        this.type = type;
        this.price = info.getPrice();
        this.priceAmountMicros = info.getMicrosPrice();
        this.priceCurrencyCode = info.getCurrency();
        this.originalPrice = info.getOriginalLocalPrice();
        this.originalPriceAmountMicros = info.getOriginalMicroPrice();
        this.description = info.getProductDesc();
        this.title = info.getProductName();
        // An empty string rather than null, so toString prints "SkuDetails:" with nothing after
        // it.
        this.json = "";
        try {
            this.putExtendField("getSubFreeTrialPeriod", info.getSubFreeTrialPeriod());
            this.putExtendField("getSubPeriod", info.getSubPeriod());
            this.putExtendField("getSubGroupId", info.getSubGroupId());
            this.putExtendField("getSubProductLevel", info.getSubProductLevel());
            
            this.putExtendField("getSubSpecialPeriod", info.getSubSpecialPeriod());
            this.putExtendField("getSubGroupTitle", info.getSubGroupTitle());
            this.putExtendField("getSubSpecialPeriodCycles", info.getSubSpecialPeriodCycles());
            this.putExtendField("getSubSpecialPrice", info.getSubSpecialPrice());
            this.putExtendField("getSubSpecialPriceMicros", info.getSubSpecialPriceMicros());
            this.putExtendField("getOfferUsedStatus", info.getOfferUsedStatus());
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "", ex);
        }

    }
    
    public String getDescription() {
        return description;
    }

    /**
     * Returns the live map, so changes made by callers are written by toJson.
     */
    public Map<String, String>  getExtendFields() {
        return extendFields;
    }

    public String getJson() {
        return json;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /**
     * May be null for products built by the store constructors, which never set it.
     */
    public List<GPCSubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubscriptionOfferDetails(List<GPCSubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Never throws: on failure the keys put so far are still returned. Null String fields are left
     * out, as JSONObject.put with a null value stores no key, and they read back as null.
     */
    public String toJson() {
        JSONObject sObj = new JSONObject();
        try {
            

            sObj.put("_version", JSON_VERSION);
            sObj.put("itemType", itemType);
            sObj.put("sku", sku);
            sObj.put("type", type);
            sObj.put("price", price);
            sObj.put("priceAmountMicros", priceAmountMicros);
            sObj.put("originalPrice", originalPrice);
            sObj.put("originalPriceAmountMicros", originalPriceAmountMicros);
            sObj.put("priceCurrencyCode", priceCurrencyCode);
            sObj.put("title", title);
            sObj.put("description", description);
            sObj.put("json", json);
            
            JSONObject extendObj = new JSONObject();
            for (String key : extendFields.keySet()) {
                extendObj.put(key, extendFields.get(key));
            }
            sObj.put("_extendJsonObject", extendObj);
            
            // Skipped entirely when there are no offers, which createfromJson reads back as a null
            // list.
            if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                              
                for (GPCSubscriptionOfferDetails detail : subscriptionOfferDetails) {
                    JSONObject obj = new JSONObject();
                    obj.put("token", detail.getToken());
                    // Tags are omitted when null or empty, so an empty tag list reads back as
                    // null.
                    if (detail.getTags() != null && detail.getTags().size() != 0) obj.put("tags", new JSONArray(detail.getTags()));
                    obj.put("type", detail.getType());
                    
                    // Flattened into the offer object with the same keys readContract reads, which
                    // is why "price" doubles as the presence marker.
                    if (detail.getOriginalContract() != null) {
                        GPCSubscriptionOfferDetails.Contract contract = detail.getOriginalContract();
                        obj.put("price", contract.getPrice());
                        obj.put("priceAmountMicros", contract.getPriceAmountMicros());
                        obj.put("currencyCode", contract.getCurrencyCode());
                        obj.put("billingCycleCount", contract.getBillingCycleCount());
                        obj.put("billingPeriod", contract.getBillingPeriod());
                        obj.put("recurrenceMode", contract.getRecurrenceMode());
                    }
                    
                    // Promotion contracts use the same six keys inside their own array, written
                    // only when there is at least one.
                    if (detail.getPromotionContracts() != null && detail.getPromotionContracts().size() != 0) {
                        JSONArray array = new JSONArray();
                        for (GPCSubscriptionOfferDetails.Contract contract : detail.getPromotionContracts()) {
                            JSONObject contractObj = new JSONObject();
                            contractObj.put("price", contract.getPrice());
                            contractObj.put("priceAmountMicros", contract.getPriceAmountMicros());
                            contractObj.put("currencyCode", contract.getCurrencyCode());
                            contractObj.put("billingCycleCount", contract.getBillingCycleCount());
                            contractObj.put("billingPeriod", contract.getBillingPeriod());
                            contractObj.put("recurrenceMode", contract.getRecurrenceMode());
                            array.put(contractObj);
                        }
                        obj.put("promotionContracts", array);
                    }
                    jsonArray.put(obj);
                }
                sObj.put("subscriptionOfferDetails", jsonArray);
            }
           
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "", ex);
        }
        
        return sObj.toString();
    }
    
    /**
     * Shows only the raw store JSON, not the parsed fields or extras.
     */
    @Override
    public String toString() {
        return "SkuDetails:"+json;
    }
}
