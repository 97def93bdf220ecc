package com.garbelix.sdk.account.passport.bean;

/**
 * What the passport sign-in page gives back: a token that stands for the signed-in passport.
 */
public class GPCPassportTokenResult {
    private final String token;

    public GPCPassportTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
