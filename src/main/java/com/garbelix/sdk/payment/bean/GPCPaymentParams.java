/*
 * Keeps payment parameters as a string map plus an integer type. The typed getters parse the
 * stored text on every read and return -1 when the key is missing, maps to null, or does not parse
 * (that last case is logged). getParamString returns "" only for a missing key and can return
 * null.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GPCPaymentParams {

    private static final String LOG_TAG = "GPCPaymentExtraParams";
    
    /**
     * The reference is final but the map is public and mutable, and getParams hands out this same
     * instance.
     */
    public final Map<String, String> params = new HashMap<>();

    /**
     * Left at 0 when the no-argument constructor is used.
     */
    public int type;

    public GPCPaymentParams() {}


    public boolean containParam(String key) {
        return params.containsKey(key);
    }

    /**
     * -1 is a sentinel that cannot be told apart from a stored "-1"; e.g. "2.5" gives 2.5 and
     * "abc" gives -1 with a log entry.
     */
    public double getParamDouble(String key) {
        double value = -1;
        if (params.containsKey(key)) {
            String v = params.get(key);
            if (v == null) {
                value = -1;
            } else {
                try {
                    value = Double.parseDouble(v);
                } catch (NumberFormatException nfex) {
                    value = -1;
                    LogUtils.e(LOG_TAG, "", nfex);
                }
            }
        }
        return value;
    }

    public float getParamFloat(String key) {
        float value = -1.0f;
        if (params.containsKey(key)) {
            String v = params.get(key);
            if (v == null) {
                value = -1.0f;
            } else {
                try {
                    value = Float.parseFloat(v);
                } catch (NumberFormatException nfex) {
                    value = -1.0f;
                    LogUtils.e(LOG_TAG, "", nfex);
                }
            }
        }
        return value;
    }
    
    /**
     * Integer.parseInt rejects decimals and surrounding spaces, so "3.0" or " 3" give -1.
     */
    public int getParamInt(String key) {
        int value = -1;
        if (params.containsKey(key)) {
            String v = params.get(key);
            if (v == null) {
                value = -1;
            } else {
                try {
                    value = Integer.parseInt(v);
                } catch (NumberFormatException nfex) {
                    value = -1;
                    LogUtils.e(LOG_TAG, "", nfex);
                }
            }
        }
        return value;
    }

    /**
     * Values past the long range fail to parse and also give -1.
     */
    public long getParamLong(String key) {
        long value = -1L;
        if (params.containsKey(key)) {
            String v = params.get(key);
            if (v == null) {
                value = -1L;
            } else {
                try {
                    value = Long.parseLong(v);
                } catch (NumberFormatException nfex) {
                    value = -1L;
                    LogUtils.e(LOG_TAG, "", nfex);
                }
            }
        }
        return value;
    }

    /**
     * Gives "" for a missing key but null when the key is present with a null value.
     */
    public String getParamString(String key) {
        String value = "";
        if (params.containsKey(key)) {
            value = params.get(key);
        }
        return value;
    }

    public Map<String, String> getParams() {
        return this.params;
    }
    
    public int getType() {
        return type;
    }

    /**
     * Returns the previous value for the key, or null if there was none; a null value is stored as
     * is.
     */
    public String putParam(String key, String val) {
        return params.put(key, val);
    }

    public GPCPaymentParams(int type) {
        this.type = type;
    }
}
