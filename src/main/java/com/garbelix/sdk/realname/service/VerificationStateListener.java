/*
 * Callback for the server's real-name answer: an exception on failure, else the result.
 */
package com.garbelix.sdk.realname.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

public interface VerificationStateListener {
    void onResult(GPCException ex, GPCRealNameVerificationResult verificationResult);
}
