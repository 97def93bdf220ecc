package com.garbelix.sdk.accountmanagementguideline.valueobject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the backend knows it: id, how the session signed in, and its platforms.
 */
public class GPCUserProfile {
    private final String userId;
    private final String loginType;
    private final List<GPCUserBindingProfile> bindingProfiles = new ArrayList<>();

    public GPCUserProfile(String userId, String loginType) {
        this.userId = userId;
        this.loginType = loginType;
    }

    public static GPCUserProfile fromJson(JSONObject json) throws JSONException {
        GPCUserProfile profile = new GPCUserProfile(json.getString("user_id"), json.getString("login_type"));
        JSONArray bindings = json.getJSONArray("binding_profiles");
        for (int i = 0; i < bindings.length(); i++) {
            profile.bindingProfiles.add(GPCUserBindingProfile.fromJson(bindings.getJSONObject(i)));
        }
        return profile;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * The live list: changes show in later reads.
     */
    public List<GPCUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }
}
