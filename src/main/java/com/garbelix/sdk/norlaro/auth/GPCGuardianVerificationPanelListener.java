package com.garbelix.sdk.norlaro.auth;

/**
 * Told when the guardian verification panel is shown and when it is closed.
 */
public interface GPCGuardianVerificationPanelListener {

    void onShow();

    void onClosed();
}
