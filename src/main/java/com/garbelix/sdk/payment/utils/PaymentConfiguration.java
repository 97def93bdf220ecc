package com.garbelix.sdk.payment.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide payment settings. initialize, sharedInstance and getInstance all return the same
 * object; the price tag settings live per item type, and a tag reads them when it is shown, so a
 * default text set later reaches items already loaded.
 */
public class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private String gameItemDefaultPriceTagText = "";

    private final Map<Integer, PaymentLocalize> priceTagConfigs = new HashMap<>();

    public static synchronized PaymentConfiguration initialize() {
        if (instance == null) {
            instance = new PaymentConfiguration();
        }
        return instance;
    }

    public static PaymentConfiguration sharedInstance() {
        return initialize();
    }

    public static PaymentConfiguration getInstance() {
        return initialize();
    }

    public synchronized void setGameItemDefaultPriceTagText(String text) {
        gameItemDefaultPriceTagText = text;
        for (PaymentLocalize config : priceTagConfigs.values()) {
            config.setDefaultPriceTagText(text);
        }
    }

    public synchronized PaymentLocalize getPriceTagConfig(int itemType) {
        PaymentLocalize config = priceTagConfigs.get(itemType);
        if (config == null) {
            config = new PaymentLocalize(gameItemDefaultPriceTagText);
            priceTagConfigs.put(itemType, config);
        }
        return config;
    }
}
