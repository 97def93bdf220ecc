package com.garbelix.sdk.realname.service;

/**
 * Asks the server for a user's real-name verification state.
 */
public interface RealNameVerificationService {
    void requestState(String ssoToken, String userId, String gameId, VerificationStateListener listener);
}
