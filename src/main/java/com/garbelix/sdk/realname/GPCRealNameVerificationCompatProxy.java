package com.garbelix.sdk.realname;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

/**
 * What the real-name verification needs from the game's session: the web SSO token, the user,
 * the game and the access key the cached state is bound to.
 */
public interface GPCRealNameVerificationCompatProxy extends GPCSSOTokenCompatProxy {
    String getUserId();

    String getGameId();

    String getAccessKey();
}
