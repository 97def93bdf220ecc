package com.garbelix.sdk.norlaro.auth;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

/**
 * The ids and the web SSO token that the guardian verification page is opened with.
 */
public interface GPCGuardianVerificationCompatProxy {

    String getGameId();

    String getUserId();

    void getSSOTokenForWeb(GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener listener);
}
