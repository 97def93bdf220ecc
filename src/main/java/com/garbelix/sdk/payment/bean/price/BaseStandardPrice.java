/*
 * Holds platform-configured prices per currency for one item and picks which currency and amount
 * to show. fromJson builds a cache or real-time subclass from a price_cfg object; getCurrency then
 * picks the fixed currency, else the device locale's currency, else USD, and stores the choice in
 * cacheCurrency, while getAmount stores the looked-up amount. setCurrrentCurrency,
 * setCurrencyToPriceMap and clearCache reset both stored values, and the static cacheEnabled flag
 * controls whether they are read back.
 */
package com.garbelix.sdk.payment.bean.price;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPrice;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载到内存中的标准价格
 */
public abstract class BaseStandardPrice implements GPCGameItemPrice
{
    private static final String TAG = "StandardPriceCache";
    /**
     * Static, so it applies to every instance at once; when false, getCurrency and getAmount
     * recompute on each call but still write the stored values.
     */
    public static boolean cacheEnabled = true;

    public static final String DEFAULT_CURRENCY = "USD";

    public int itemId;
    /**
     * The getter returns this map itself, so entries changed through it do not reset a stored
     * amount; setCurrencyToPriceMap does.
     */
    public Map<String, Double> currencyToPriceMap = new HashMap<>();

    public Map<String, Double> getCurrencyToPriceMap()
    {
        return currencyToPriceMap;
    }

    public boolean hasAmount()
    {
        // -1.0 is the marker getAmountForCurrency returns when the currency has no entry or maps
        // to null.
        return this.getAmount() != -1.0;
    }

    @FiledDocItem(description = "当前币种")
    public String currrentCurrency = "";

    public void setCurrrentCurrency(String currrentCurrency)
    {
        // Compared before normalising: this.currrentCurrency is never null, so a null argument is
        // safe here, and going from "" to "EUR" clears the stored currency so the next getCurrency
        // returns EUR instead of an earlier locale pick.
        if(!this.currrentCurrency.equals(currrentCurrency)){
            clearCache();
        }
        if (TextUtils.isEmpty(currrentCurrency))
        {
            this.currrentCurrency = "";
        }
        else
        {
            this.currrentCurrency = currrentCurrency;
        }
    }

    public double getAmountForCurrency(final String currency)
    {
        // A key present with a null value also yields -1.0, but only a missing key is logged.
        if (!currencyToPriceMap.containsKey(currency))
        {
            LogUtils.e(TAG, itemId + " Not found " + currency + " price in Standard price.Please config it in platform.");
            return -1.0;
        }
        Double price = currencyToPriceMap.get(currency);
        if (price == null)
        {
            return -1.0;
        }
        return price;
    }

    @FiledDocItem(description = "缓存币种")
    public String cacheCurrency = "";

    public boolean isCacheAmountValid = false;

    public double cacheAmount = -1.0;

    @Override
    public double getAmount()
    {
        // A -1.0 result is stored too, so a missing price is not looked up again until clearCache
        // runs.
        if (isCacheAmountValid && cacheEnabled)
        {
            LogUtils.d("cacheAmount:" + cacheAmount);
            return cacheAmount;
        }
        String currency = getCurrency();
        // getCurrency always returns a code, but if it fell back to USD and USD has no entry the
        // amount here is -1.0.
        cacheAmount = getAmountForCurrency(currency);
        isCacheAmountValid = true;
        return cacheAmount;
    }

    @Override
    public String getCurrency()
    {
        // 使用缓存的币种
        if (!TextUtils.isEmpty(cacheCurrency) && cacheEnabled)
        {
            LogUtils.d("cacheCurrency:" + cacheCurrency);
            return cacheCurrency;
        }
        // 使用固定的币种
        LogUtils.d("currrentCurrency:" + currrentCurrency);
        // The fixed currency is returned without checking the map, so a fixed "GBP" with no GBP
        // entry makes getAmount return -1.0.
        if (!TextUtils.isEmpty(currrentCurrency))
        {
            LogUtils.d("currency:" + currrentCurrency);
            cacheCurrency = currrentCurrency;
            return currrentCurrency;
        }
        // 使用本地玩家的货币
        String currency = DEFAULT_CURRENCY;
        Context context = null;
        if (ModulesManager.getContext() != null)
        {
            context = ModulesManager.getContext();
        }
        if (context != null)
        {
            Locale locale = null;
            // From API 24 the first entry of the configured locale list is used; older versions
            // read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            }
            else
            {
                locale = context.getResources().getConfiguration().locale;
            }
            // A locale with no country throws, a region with no currency gives null: both keep
            // the default currency.
            try
            {
                Currency cc = Currency.getInstance(locale);
                if (cc != null)
                {
                    currency = cc.getCurrencyCode();
                }
            } catch (IllegalArgumentException ignored)
            {
            }
        }
        else
        {
            LogUtils.e(TAG, "context is null.");
        }
        //如果地区货币不存在，使用默认货币
        if(!currencyToPriceMap.containsKey(currency)){
            LogUtils.i(TAG, itemId + " Not found " + currency + " price in Standard price.");
            // For example a Japanese locale gives JPY; with no JPY entry the code switches to USD
            // even if USD has no entry either.
            currency = DEFAULT_CURRENCY;
        }
        LogUtils.d("currency:" + currency);
        cacheCurrency = currency;
        return cacheCurrency;
    }


    @Override
    public double getOriginalAmount()
    {
        // Standard prices keep no separate original price, so this always equals the current
        // amount, including -1.0.
        return this.getAmount();
    }

    @Override
    public GPCGameItemPricingContract getPriceContract()
    {
        // Standard prices carry no pricing contract.
        return null;
    }

    public boolean isCurrencySupported(String currency)
    {
        return getAmountForCurrency(currency) != -1;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setCurrencyToPriceMap(Map<String, Double> currencyToPriceMap)
    {
        // Cleared first so an amount or currency chosen from the old map is not reused with the
        // new one.
        clearCache();
        this.currencyToPriceMap = currencyToPriceMap;
    }

    /**
     * Returns null only when parsing throws, for instance a non-numeric value under price_cfg; a
     * missing or empty price_cfg still returns an object whose map is empty, so every currency
     * reads -1.0.
     */
    public static synchronized BaseStandardPrice fromJson(int itemId, JSONObject jsonObject, GPCGameItemPriceSource source)
    {
        try
        {

            BaseStandardPrice price = null;
            if (GPCGameItemPriceSource.GPCGameItemPriceSourceCache == source)
            {
                price = new StandardPriceCache();
            }
            else if (GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == source)
            {
                price = new StandardPrice();
            }
            else
            {
                LogUtils.e(TAG, "UNKNOWN:" + source);
                price = new StandardPriceCache();
            }
            price.itemId = itemId;
            // 解析多国货币
            if (!jsonObject.isNull("price_cfg"))
            {
                JSONObject priceCfgJObj = jsonObject.getJSONObject("price_cfg");
                Map<String, Double> currencyToPriceMap = new HashMap<>();
                // Given {"USD":0.99,"EUR":0.89} the names are USD and EUR, giving a map of those
                // two prices; an empty object gives null here.
                JSONArray names = priceCfgJObj.names();
                if (names != null)
                {
                    for (int j = 0; j < names.length(); j++)
                    {
                        String currency = (String) names.get(j);
                        double price_value = priceCfgJObj.getDouble(currency);
                        currencyToPriceMap.put(currency, price_value);
                    }
                    price.setCurrencyToPriceMap(currencyToPriceMap);
                }
                else
                {
                    LogUtils.e(TAG, itemId + " not found any price in price_cfg.");
                }

            }
            else
            {
                LogUtils.e(TAG, itemId + " response data error. not found price_cfg.");
            }
            return price;
        } catch (JSONException e)
        {
            LogUtils.e(TAG, "itemId:" + itemId, e);
        }
        return null;
    }

    /**
     * 清除缓存的币种和价格
     */
    public void clearCache()
    {
        // Resets to the same values a new object starts with, so the next getCurrency picks a
        // currency again and the next getAmount looks it up.
        cacheCurrency = "";
        isCacheAmountValid = false;
        cacheAmount = -1.0;
    }
}
