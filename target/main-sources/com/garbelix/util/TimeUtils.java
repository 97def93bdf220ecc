package com.garbelix.util;

import java.math.BigDecimal;

public final class TimeUtils {

    /**
     * Milliseconds to seconds with three decimals, half up: 1234 gives "1.234", 1500 gives
     * "1.500".
     */
    public static final String formatTimeWithDecimalPoint3(long time) {
        String result = Double.toString(((double) time) / 1000);
        return new BigDecimal(result).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
