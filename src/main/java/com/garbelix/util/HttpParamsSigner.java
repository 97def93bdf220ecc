package com.garbelix.util;

import com.garbelix.sdk.GPCConfigurationManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters with the game's secret key.
 */
public class HttpParamsSigner {

    /**
     * Lower-case MD5 of "k1=v1&k2=v2..." (keys in ascending order) followed by the secret key.
     */
    public String signByOrderAsc(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String secretKey = GPCConfigurationManager.sharedInstance().configuration().getSecretKey();
        sb.append(secretKey == null ? "" : secretKey);
        return new MD5().getMD5ofStr(sb.toString()).toLowerCase(java.util.Locale.US);
    }
}
