/*
 * Callback for a passport token request: the exception tells whether it failed, and the result
 * carries the token.
 */
package com.garbelix.sdk.account.passport.listener;

import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.error.GPCException;

public interface GPCPassportLoginManagerRequestTokenListener {
    void onLoginGPCPassportResult(GPCException exception, GPCPassportTokenResult result);
}
