package com.garbelix.sdk.account.bean;

/**
 * A third-party identity offered to the backend: the platform's name and the token it issued.
 */
public class GPCThirdPartyAuthorizationProfile {
    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
