/*
 * Runs a two-step passport check: the login manager obtains a passport token, then the account
 * service asks whether that token's identity is bound. A failed step goes straight to the listener
 * with a null result. On success the result carries a context holding the same profile and the
 * guideline's login, so a later sign-in reuses the checked token without a second token request.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * Sign-in to a user through a passport: gets a passport token, then asks the backend whom it is
 * bound to, and hands back a context that signs in once the user has chosen.
 */
public class GPCPassportLoginScene {
    private final GPCAccountManagementGuideline guideline;
    /**
     * Each scene has its own manager, so setBehavior affects only this scene.
     */
    private final GPCPassportLoginManager loginManager = new GPCPassportLoginManager();

    public GPCPassportLoginScene(GPCAccountManagementGuideline guideline) {
        this.guideline = guideline;
    }

    /**
     * Returns this so the behavior can be set and checkCandidate called in one chain.
     */
    public GPCPassportLoginScene setBehavior(GPCPassportLoginBehavior behavior) {
        loginManager.setBehavior(behavior);
        return this;
    }

    public void checkCandidate(Activity activity, final GPCPassportLoginCheckListener listener) {
        loginManager.login(19003, activity, new GPCPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginGPCPassportResult(GPCException exception, GPCPassportTokenResult result) {
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                    return;
                }
                final GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();
                // The passport platform value, the same string used as a binding profile type.
                profile.setPlatform("gpcaccount");
                profile.setToken(result.getToken());
                MiscFactory.getAccountService().checkThirdPartyAccount(profile, new AccountService.CheckThirdPartyAccountListener() {
                    @Override
                    public void onComplete(GPCException e, boolean hasBound, String userId) {
                        // The check's own exception decides the outcome: on error the result is
                        // null, otherwise hasBound and userId pass through unchanged.
                        listener.onComplete(e, e.isOccurred() ? null
                                : new GPCPassportLoginResult(hasBound, userId, new GPCPassportLoginContext(guideline.getLogin(), profile)));
                    }
                });
            }
        });
    }

    /**
     * Forwarded from the guideline's onActivityResult for every result, whichever scene started
     * the sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface GPCPassportLoginCheckListener {
        void onComplete(GPCException exception, GPCPassportLoginResult result);
    }
}
