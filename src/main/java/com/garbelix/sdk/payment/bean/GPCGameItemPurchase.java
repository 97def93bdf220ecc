/*
 * Holds per-currency price data for an item, built from a JSON object by one of two factories.
 * createFromJSON reads keys prefixed with "pcc_" and also requires a memo; createFromJsonV2 reads
 * the same data under unprefixed keys without a memo. Both keep the per-currency prices as raw
 * JSON text and pick a currency through GPCCurrency.detectByCountry. Price getters re-parse that
 * text on each call and look the price up by the enum name of the currency. The remaining fields
 * are only set and read through accessors.
 */
package com.garbelix.sdk.payment.bean;

import android.text.TextUtils;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.util.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GPCGameItemPurchase implements Serializable {

    public static final String TAG = "GPCGameItemPurchase";

    @FiledDocItem(description = "平台配置的 USD 价格")
    @Deprecated
    private double USDPrice;

    @FiledDocItem(description = "根据手机本地的语言（地区）获取相应的币种，默认为 USD")
    @Deprecated
    private GPCCurrency.Currency currency;

    @FiledDocItem(description = "Google Play 平台以微单位显示的价格。")
    @Deprecated
    private long googlePlayPriceAmountMicros;

    @Deprecated
    private String memo;

    @FiledDocItem(description = "平台配置的币种与价格的原始数据")
    @Deprecated
    private String priceRawConfig;

    @Deprecated
    private String thirdPlatformCurrencyPrice;

    @Deprecated
    private String thirdPlatformOriginalCurrencyPrice;

    @Deprecated
    private String thirdPlatformPriceCurrencyCode;

    @Deprecated
    private Double lookUpCurrencyPrice(String currency) {
        // Returns null rather than throwing when the config is empty, when the key is missing or
        // JSON null, or when the text or the value cannot be read as JSON or a number; for a
        // config of {"USD":0.99,"EUR":0.89} and "EUR" it returns 0.89.
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currency);
        try {
            if (TextUtils.isEmpty(priceRawConfig)) {
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            // The config is parsed anew on every lookup, so nothing is cached between calls.
            JSONObject obj = new JSONObject(priceRawConfig);
            if (!obj.isNull(currency)) {
                return obj.getDouble(currency);
            }
            return null;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    @Deprecated
    public static synchronized GPCGameItemPurchase createFromJSON(JSONObject itemJSON) throws JSONException {
        // Static and synchronized, so this call and createFromJsonV2 lock on the class and never
        // run at the same time.
        GPCGameItemPurchase ret = new GPCGameItemPurchase();
        if (!itemJSON.isNull("pcc_price_cfg")) {
            ret.priceRawConfig = itemJSON.getString("pcc_price_cfg");
        } else {
            // An absent or null config is stored as "", which lookUpCurrencyPrice then treats as
            // having no prices.
            ret.priceRawConfig = "";
        }
        // Read without a null check, so a missing memo key throws JSONException out of this
        // method.
        ret.memo = itemJSON.getString("pcc_memo");
        if (!itemJSON.isNull("pcc_price_usd")) {
            // The price is read as a string and parsed here; text that is not a number throws
            // NumberFormatException to the caller.
            ret.USDPrice = Double.parseDouble(itemJSON.getString("pcc_price_usd"));
        } else {
            ret.USDPrice = 0.0d;
        }
        // The currency used by getPrice and getFormattedPrice is fixed here and can be changed
        // later through setCurrency.
        ret.currency = GPCCurrency.detectByCountry(GPCCurrency.Currency.USD);
        return ret;
    }

    public static synchronized GPCGameItemPurchase createFromJsonV2(JSONObject itemJSON) throws JSONException {
        GPCGameItemPurchase ret = new GPCGameItemPurchase();
        if (!itemJSON.isNull("price_cfg")) {
            ret.priceRawConfig = itemJSON.getString("price_cfg");
        } else {
            ret.priceRawConfig = "";
        }
        if (!itemJSON.isNull("price_usd")) {
            ret.USDPrice = Double.parseDouble(itemJSON.getString("price_usd"));
        } else {
            ret.USDPrice = 0.0d;
        }
        ret.currency = GPCCurrency.detectByCountry(GPCCurrency.Currency.USD);
        return ret;
    }

    @Deprecated
    public GPCCurrency.Currency getCurrency() {
        return this.currency;
    }

    @Deprecated
    public String getCurrencyDisplay() {
        return GPCCurrency.getDisplayName(this.currency);
    }

    @Deprecated
    public String getFormattedPrice() throws Exception {
        // Formats with the default locale's number format, so 1234.5 shows as "1,234.5" in an
        // English locale; a missing price throws before formatting.
        return NumberFormat.getNumberInstance().format(getPriceByCurrency(this.currency));
    }

    @Deprecated
    public long getGooglePlayPriceAmountMicros() {
        return this.googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized String getMemo() {
        return this.memo;
    }

    @Deprecated
    public double getPrice() throws Exception {
        return getPriceByCurrency(this.currency);
    }

    @Deprecated
    public double getPriceByCurrency(GPCCurrency.Currency queryCurrency) throws Exception {
        // The currency's enum name is the key looked up in the config text.
        Double price = lookUpCurrencyPrice(queryCurrency.name());
        if (price == null) {
            // Turns the null from the lookup into an exception naming the currency, so getPrice
            // and getFormattedPrice never return a value for a missing price.
            throw new Exception(String.format("The price of %s is not found", queryCurrency.name()));
        }
        return price;
    }

    @Deprecated
    public String getPriceRawConfig() {
        return this.priceRawConfig;
    }

    @Deprecated
    public synchronized String getThirdPlatformCurrencyPrice() {
        return this.thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformOriginalCurrencyPrice() {
        return this.thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformPriceCurrencyCode() {
        return this.thirdPlatformPriceCurrencyCode;
    }

    @Deprecated
    public double getUSDPrice() {
        return this.USDPrice;
    }

    @Deprecated
    public void setCurrency(GPCCurrency.Currency currency) {
        this.currency = currency;
    }

    @Deprecated
    public void setGooglePlayPriceAmountMicros(long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized void setThirdPlatformCurrencyPrice(String thirdPlatformCurrencyPrice) {
        this.thirdPlatformCurrencyPrice = thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public void setThirdPlatformOriginalCurrencyPrice(String thirdPlatformOriginalCurrencyPrice) {
        this.thirdPlatformOriginalCurrencyPrice = thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public void setThirdPlatformPriceCurrencyCode(String thirdPlatformPriceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = thirdPlatformPriceCurrencyCode;
    }
}
