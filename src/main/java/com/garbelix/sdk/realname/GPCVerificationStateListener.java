package com.garbelix.sdk.realname;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

/**
 * Receives the real-name state. With an error the result is the cached backup (its write time in
 * backupTimestamp, ms) or null when there is none; a fresh or valid cached result has timestamp 0.
 */
public interface GPCVerificationStateListener {
    void onResult(GPCException ex, GPCRealNameVerificationResult result, long backupTimestamp);
}
