package com.garbelix.sdk.account.service;

import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;

public interface BindThirdPartyAccountListener {
    /**
     * On an error userId and userBindingProfile are null.
     */
    void onComplete(GPCException exception, String userId, GPCUserBindingProfile userBindingProfile);
}
