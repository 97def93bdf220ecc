package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;

/**
 * The backend's account calls.
 */
public interface AccountService {
    /**
     * Tells whether the third-party identity is bound to a user, and to which.
     */
    void checkThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, CheckThirdPartyAccountListener listener);

    /**
     * Signs in the user the identity is bound to; with create, creates a user for an identity
     * bound to none and signs it in.
     */
    void loginByThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, String loginType, boolean create, LoginListener listener);

    void loadUser(String accessKey, LoadUserListener listener);

    void bindToThirdPartyAccount(String accessKey, GPCThirdPartyAuthorizationProfile profile, BindThirdPartyAccountListener listener);

    void requestSSOTokenForWeb(String accessKey, String tag, GPCSession.GPCRequestSSOTokenForWebListener listener);

    interface CheckThirdPartyAccountListener {
        void onComplete(GPCException exception, boolean hasBound, String userId);
    }

    interface LoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

    interface LoadUserListener {
        void onComplete(GPCException exception, GPCUserProfile userProfile);
    }
}
