package com.garbelix.sdk.norlaro;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

/**
 * What the agreements module takes from the game: the ids, the secret key of its requests and the
 * web SSO token.
 */
public interface GPCNorlaRoCompatProxy extends GPCSSOTokenCompatProxy {

    String getGameId();

    String getSecretKey();

    String getUserID();
}
