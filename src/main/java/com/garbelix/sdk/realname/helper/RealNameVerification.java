/*
 * Declares what the compliance check drives: fetching the real-name state through a listener, and
 * showing, closing and styling the verification panel, which needs a Context to open.
 */
package com.garbelix.sdk.realname.helper;

import android.content.Context;

import com.garbelix.sdk.realname.GPCVerificationPanelListener;
import com.garbelix.sdk.realname.GPCVerificationStateListener;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance;

/**
 * Real-name verification as the compliance check uses it.
 */
public interface RealNameVerification {
    void requestState(GPCVerificationStateListener listener);

    void showPanel(Context context, GPCVerificationPanelListener listener);

    void closePanel();

    void setAppearance(GPCRealNameVerificationAppearance appearance);
}
