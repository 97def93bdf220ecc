/*
 * Turns a JSON text into a GPCAppConfData and back, using the same nine keys both ways, so toJson
 * output passed to create rebuilds the same fields.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;

import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a config from its JSON form (the service's document or the locally kept copy) and writes it back.
 */
public class AppConfDataGenerator {
    private static final String TAG = "AppConfDataGenerator";
    /**
     * Handed to every GPCAppConfData that create builds; toJson, being static, uses none.
     */
    private final Context context;

    public AppConfDataGenerator(Context context) {
        this.context = context;
    }

    /** The config of the JSON text, or null for null, empty or unreadable text. */
    public GPCAppConfData create(String json) {
        // Empty text returns null without parsing, the same as unreadable text.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            GPCAppConfData data = new GPCAppConfData(context);
            // Through the null fallback, an absent string key becomes null rather than an empty
            // string.
            data.setId(object.optString("id", null));
            data.setUpdateAt(object.optString("update_at", null));
            data.setProtocolNumber(object.optString("protocol_number", null));
            data.setSource(object.optString("source", null));
            data.setRawString(object.optString("content", null));
            data.setClientIP(object.optString("client_ip", null));
            data.setNode(object.optString("node", null));
            // Absent numeric keys give 0.
            data.setLocalTimestamp(object.optLong("local_timestamp", 0));
            data.setConfigType(object.optInt("config_type", 0));
            return data;
        } catch (JSONException e) {
            LogUtils.e(TAG, "unreadable config", e);
            return null;
        }
    }

    public static String toJson(GPCAppConfData config) {
        try {
            // org.json drops a key whose value is null, so null fields are left out and create
            // reads them back as null.
            return new JSONObject()
                    .put("id", config.getId())
                    .put("update_at", config.getUpdateAt())
                    .put("protocol_number", config.getProtocolNumber())
                    .put("source", config.getSource())
                    .put("content", config.getRawString())
                    .put("client_ip", config.getClientIP())
                    .put("node", config.getNode())
                    .put("local_timestamp", config.getLocalTimestamp())
                    .put("config_type", config.getConfigType())
                    .toString();
        } catch (JSONException e) {
            // Fed this "{}", create returns a config with every field null or 0, not a null
            // config.
            return "{}";
        }
    }
}
