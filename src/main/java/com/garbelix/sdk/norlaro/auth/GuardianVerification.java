package com.garbelix.sdk.norlaro.auth;

import android.content.Context;

/**
 * Shows the guardian verification page; {@link GPCGuardianVerification} is the default.
 */
public interface GuardianVerification {

    void closePanel();

    void setGuardianVerificationCompatProxy(GPCGuardianVerificationCompatProxy compatProxy);

    void setParams(GPCGuardianVerificationParams params);

    void showPanel(Context context);
}
