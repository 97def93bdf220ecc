/*
 * Enums shared across the SDK. Only PaymentType carries its own wire name; GPCLoginType derives
 * its value from the constant's name.
 */
package com.garbelix.sdk;

import java.util.Locale;

public class GPCSDKConstant {

    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        SAMSUNG("samsung");

        private final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum OrderType {
        NORMAL,
        FRAUD_REPAY
    }

    public enum GPCLoginType {
        GPC_ACCOUNT;

        /**
         * The value a session reports as its login type, e.g. "gpc_account".
         */
        public static String getLoginTypeValue(GPCLoginType type) {
            // Locale.US keeps the lowercasing from changing with the device's locale, for example
            // a Turkish dotless i.
            return type.name().toLowerCase(Locale.US);
        }
    }

    public enum GPCTranslationType {
        NAME,
        NORMAL
    }
}
