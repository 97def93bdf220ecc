package com.garbelix.sdk.accountmanagementguideline.valueobject;

import org.json.JSONObject;

/**
 * One sign-in platform of a user: its type (e.g. "gpcaccount", "facebook"), whether the user has
 * bound it, and the bound identity's key and display name.
 */
public class GPCUserBindingProfile {
    private final String type;
    private final boolean hasBound;
    private final String key;
    private final String displayName;

    public GPCUserBindingProfile(String type, boolean hasBound, String key, String displayName) {
        this.type = type;
        this.hasBound = hasBound;
        this.key = key;
        this.displayName = displayName;
    }

    public static GPCUserBindingProfile fromJson(JSONObject json) {
        return new GPCUserBindingProfile(json.optString("type"), json.optBoolean("has_bound"),
                json.optString("key"), json.optString("display_name"));
    }

    public String getType() {
        return type;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }
}
