package com.garbelix.sdk.realname;

/**
 * Callbacks of the real-name verification panel.
 */
public interface GPCVerificationPanelListener {
    void onShow();

    void onClosed();
}
