package com.garbelix.sdk.account.ssotoken;

import com.garbelix.sdk.error.GPCException;

/**
 * Hands a web SSO token to features that open the maker's web pages.
 */
public interface GPCSSOTokenCompatProxy {
    void getSSOTokenForWeb(GPCGetWebSSOTokenListener listener);

    interface GPCGetWebSSOTokenListener {
        /**
         * webSSOToken is null when exception has occurred.
         */
        void onComplete(GPCException exception, String webSSOToken);
    }
}
