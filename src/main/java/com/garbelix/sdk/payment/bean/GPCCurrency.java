/*
 * Picks a currency for the device's country, gives a short label for showing a currency, and maps
 * each Currency constant to its ISO 4217 code. Two static lookup maps are built lazily: the
 * country table on the first call to detectByCountry and the label table on the first call to
 * getDisplayName, and both are reused afterwards. detectByCountry reads the country code through
 * DeviceUtil with the context held by ModulesManager, so that context must be set up before the
 * call.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Helper methods to fetch current locale currency information, like country default currency, name and ISO4217 standard name.
 */
public class GPCCurrency {

    private static final String CLASS_TAG  = "GPCCurrency";

    /**
     * Keyed by Currency constant name and valued by the label shown in place of that name;
     * getDisplayName builds it with only the TWD entry.
     */
    private static HashMap<String, String> displayNames;
    /**
     * Keyed by upper-case country code and valued by a Currency constant name rather than the
     * constant, so detectByCountry turns a hit back into a constant with valueOf.
     */
    private static HashMap<String, String> countryCurrencies;

    /**
     * Constant names are this SDK's own codes; getISO4217DisplayName returns each constant's own
     * name except for RMB, which becomes CNY.
     */
    public enum Currency {
        USD, //United States
        RMB, //China
        EUR, //France, Italy...
        TWD, //Taiwan
        BRL, //Brazil
        MXN, //Mexico
        THB, //Thailand
        RUB, //Russia
        JPY, //Japan
        KRW, //Korea
        IDR, //Indonesia
        VND, //Vietnam
        AED, //United Arab Emirates
        QAR, //Qatar
        EGP, //Egypt
        INR, //India
        SGD, //Singapore
        CAD, //Canada
        GBP, //United Kingdom
        AUD, //Australia
        MOP, //Macau
        PHP, //Philippine
        COP, //Colombia
        MYR, //Malaysia
        TRY, //Turkey
        SAR, //Saudi Arabia
        CZK //Czech
    }

    /**
     * Returns the Currency for the device's country, or defaultValue when the code is not in the
     * table; for example a country code of "de" is upper-cased to "DE", found as "EUR" and
     * returned as Currency.EUR, while "NL" has no entry and yields defaultValue, which may itself
     * be null.
     */
    public static Currency detectByCountry(Currency defaultValue) {
        // The table is filled once and reused; several codes share a currency, such as US and AS
        // for USD, and DE, ES, IT, PT and FR for EUR.
        if (countryCurrencies == null) {
            countryCurrencies = new HashMap<>();
            countryCurrencies.put("US", Currency.USD.name());
            countryCurrencies.put("AS", Currency.USD.name());
            countryCurrencies.put("TW", Currency.TWD.name());
            countryCurrencies.put("BR", Currency.BRL.name());
            countryCurrencies.put("MX", Currency.MXN.name());
            countryCurrencies.put("TH", Currency.THB.name());
            countryCurrencies.put("RU", Currency.RUB.name());
            countryCurrencies.put("JP", Currency.JPY.name());
            countryCurrencies.put("KR", Currency.KRW.name());
            countryCurrencies.put("VN", Currency.VND.name());
            countryCurrencies.put("ID", Currency.IDR.name());
            countryCurrencies.put("CN", Currency.RMB.name());
            countryCurrencies.put("DE", Currency.EUR.name());
            countryCurrencies.put("ES", Currency.EUR.name());
            countryCurrencies.put("IT", Currency.EUR.name());
            countryCurrencies.put("PT", Currency.EUR.name());
            countryCurrencies.put("FR", Currency.EUR.name());
            countryCurrencies.put("AE", Currency.AED.name());
            countryCurrencies.put("QA", Currency.QAR.name());
            countryCurrencies.put("EG", Currency.EGP.name());
            countryCurrencies.put("IN", Currency.INR.name());
            countryCurrencies.put("SG", Currency.SGD.name());
            countryCurrencies.put("CA", Currency.CAD.name());
            countryCurrencies.put("GB", Currency.GBP.name());
            countryCurrencies.put("AU", Currency.AUD.name());
            countryCurrencies.put("MO", Currency.MOP.name());
            countryCurrencies.put("PH", Currency.PHP.name());
            countryCurrencies.put("CO", Currency.COP.name());
            countryCurrencies.put("MY", Currency.MYR.name());
            countryCurrencies.put("TR", Currency.TRY.name());
            countryCurrencies.put("SA", Currency.SAR.name());
            countryCurrencies.put("CZ", Currency.CZK.name());
        }

        // Upper-casing with Locale.US keeps the result independent of the device's default locale
        // and matches the upper-case keys whatever case DeviceUtil returns.
        String countryCode = DeviceUtil.getCountryCode(ModulesManager.getContext()).toUpperCase(Locale.US);

        String currencyName = countryCurrencies.get(countryCode);

        if (currencyName == null) {
            return defaultValue;
        } else {
            // valueOf cannot throw here because every stored value is the name() of a Currency
            // constant.
            return Currency.valueOf(currencyName);
        }
    }

    /**
     * The generic currency name.
     *
     * @param currency Current currency
     */
    public static String getDisplayName(Currency currency) {
        // Only TWD has a custom label, "NT$"; every other currency falls back to its constant
        // name, so USD gives "USD" and RMB gives "RMB", not the ISO code.
        if (displayNames == null) {
            displayNames = new HashMap<>();
            displayNames.put(Currency.TWD.name(), "NT$");
        }

        // A null currency throws NullPointerException at name().
        String displayName = displayNames.get(currency.name());

        if (displayName == null) {
            return currency.name();
        } else {
            return displayName;
        }

    }

    /**
     * The ISO4217 currency name
     * @param currency Current currency
     */
    public static String getISO4217DisplayName(Currency currency) {
        String isoName;
        // Switching on a null currency throws NullPointerException; every current constant has its
        // own case below.
        switch (currency) {
            case USD:
                isoName = "USD";
                break;
            // The only case where the result differs from the constant name: RMB is reported as
            // the ISO code CNY.
            case RMB:
                isoName = "CNY";
                break;
            case EUR:
                isoName = "EUR";
                break;
            case TWD:
                isoName = "TWD";
                break;
            case BRL:
                isoName = "BRL";
                break;
            case MXN:
                isoName = "MXN";
                break;
            case THB:
                isoName = "THB";
                break;
            case RUB:
                isoName = "RUB";
                break;
            case JPY:
                isoName = "JPY";
                break;
            case KRW:
                isoName = "KRW";
                break;
            case IDR:
                isoName = "IDR";
                break;
            case VND:
                isoName = "VND";
                break;
            case AED:
                isoName = "AED";
                break;
            case QAR:
                isoName = "QAR";
                break;
            case EGP:
                isoName = "EGP";
                break;
            case INR:
                isoName = "INR";
                break;
            case SGD:
                isoName = "SGD";
                break;
            case CAD:
                isoName = "CAD";
                break;
            case GBP:
                isoName = "GBP";
                break;
            case AUD:
                isoName = "AUD";
                break;

            case MOP:
                isoName = "MOP";
                break;

            case PHP:
                isoName = "PHP";
                break;
            case COP:
                isoName = "COP";
                break;
            case MYR:
                isoName = "MYR";
                break;
            case TRY:
                isoName = "TRY";
                break;
            case SAR:
                isoName = "SAR";
                break;
            case CZK:
                isoName = "CZK";
                break;
            // Reached only by a constant with no case above, which none of the current ones are;
            // it then reports USD.
            default:
                isoName = "USD";
        }

        return isoName;
    }
}
