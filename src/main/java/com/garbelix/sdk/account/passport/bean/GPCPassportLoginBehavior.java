package com.garbelix.sdk.account.passport.bean;

/**
 * How the passport sign-in page is shown.
 */
public enum GPCPassportLoginBehavior {
    /** The sign-in page opens in the browser, which answers the start with the token. */
    GPCPassportLoginBehaviorBrowser
}
