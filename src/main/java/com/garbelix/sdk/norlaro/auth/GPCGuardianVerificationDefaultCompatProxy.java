package com.garbelix.sdk.norlaro.auth;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.norlaro.GPCNorlaRoDefaultCompatProxy;

/**
 * Takes the game id, the user id and the token from the agreements module's default proxy (the
 * configuration and the current session).
 */
public class GPCGuardianVerificationDefaultCompatProxy implements GPCGuardianVerificationCompatProxy {
    private final GPCNorlaRoDefaultCompatProxy proxy = new GPCNorlaRoDefaultCompatProxy();

    @Override
    public String getGameId() {
        return proxy.getGameId();
    }

    @Override
    public String getUserId() {
        return proxy.getUserID();
    }

    @Override
    public void getSSOTokenForWeb(GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener listener) {
        proxy.getSSOTokenForWeb(listener);
    }
}
