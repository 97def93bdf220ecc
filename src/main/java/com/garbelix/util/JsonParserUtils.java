package com.garbelix.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonParserUtils {

    /**
     * The strings of the array under key; an empty list when the key is absent.
     */
    public static List<String> getStringListFromJson(JSONObject json, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
