/*
 * Parses one URL template entry, a "url" string plus an ordered "params" array of placeholder
 * names, for URLGeneratorModule to fill in.
 */
package com.garbelix.sdk.utils.modules.urlsph;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLPlaceholderItem {

    private static final String TAG = "URLPlaceholderItem";

    private String url = null;
    /**
     * Starts empty, so a missing "params" key gives a template with no query values to add.
     */
    private List<String> params = new ArrayList<String>();

    /**
     * Returns null instead of a partial item when anything throws, for example when "params" is
     * not an array; a missing "url" leaves url null.
     */
    public static URLPlaceholderItem createFromJson(JSONObject jsonObject){
        try {
            URLPlaceholderItem item = new URLPlaceholderItem();

            if(!jsonObject.isNull("url")){
                item.url = jsonObject.getString("url");
            }

            if(!jsonObject.isNull("params")){
                JSONArray paramsJsonArray = jsonObject.getJSONArray("params");
                for (int i = 0; i < paramsJsonArray.length(); i++) {
                    item.params.add(paramsJsonArray.getString(i));
                }
            }
            return item;
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public List<String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
