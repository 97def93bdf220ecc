package com.garbelix.sdk.accountmanagementguideline;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCAccountBindScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCAccountLoginScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

import java.util.List;

/**
 * The account screens' model: loads the signed-in user's profile and hands out the login and bind
 * scenes. One scene of each kind is kept, so {@link #onActivityResult(int, int, Intent)} reaches the
 * scene that started a sign-in.
 */
public class GPCAccountManagementGuideline {
    private final GPCLogin login;
    private GPCAccountManagementGuidelineCompatProxy compatProxy = new GPCAccountManagementGuidelineCompatProxy() {
        @Override
        public GPCSession getSession() {
            return GPCSessionManager.sharedInstance().currentSession();
        }
    };
    private GPCUserProfile userProfile;
    private GPCAccountBindScene accountBindScene;
    private GPCAccountLoginScene accountLoginScene;

    public GPCAccountManagementGuideline(GPCLogin login) {
        this.login = login;
    }

    public GPCLogin getLogin() {
        return login;
    }

    public void setCompatProxy(GPCAccountManagementGuidelineCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Loads the profile of the proxy's session; without a valid session the listener gets "110405"
     * at once. The profile is kept only on success.
     */
    public void loadUser(final GPCAccountManagementGuidelineListener listener) {
        GPCSession session = compatProxy.getSession();
        if (session == null || !session.isValid()) {
            listener.onComplete(GPCException.exception("110405"), null);
            return;
        }
        MiscFactory.getAccountService().loadUser(session.getAccesskey(), new AccountService.LoadUserListener() {
            @Override
            public void onComplete(GPCException exception, GPCUserProfile profile) {
                if (exception.isNone()) {
                    userProfile = profile;
                }
                listener.onComplete(exception, profile);
            }
        });
    }

    /**
     * Null until loadUser has succeeded.
     */
    public GPCUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Puts a newly bound platform into the loaded profile, in place of the one of the same type.
     * Null, or no loaded profile, changes nothing.
     */
    public void addUserBindingProfile(GPCUserBindingProfile bindingProfile) {
        if (bindingProfile == null || userProfile == null) {
            return;
        }
        List<GPCUserBindingProfile> profiles = userProfile.getBindingProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getType().equals(bindingProfile.getType())) {
                profiles.set(i, bindingProfile);
                return;
            }
        }
        profiles.add(bindingProfile);
    }

    /**
     * The scenes take the Activity when they start a sign-in.
     */
    public synchronized GPCAccountBindScene getAccountBindScene(Activity activity) {
        if (accountBindScene == null) {
            accountBindScene = new GPCAccountBindScene(this);
        }
        return accountBindScene;
    }

    public synchronized GPCAccountLoginScene getAccountLoginScene(Activity activity) {
        if (accountLoginScene == null) {
            accountLoginScene = new GPCAccountLoginScene(this);
        }
        return accountLoginScene;
    }

    /**
     * The host Activity hands its results on here; each scene takes only the one it waits for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (accountBindScene != null) {
            accountBindScene.getPassportBindingScene().onActivityResult(requestCode, resultCode, data);
        }
        if (accountLoginScene != null) {
            accountLoginScene.getPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface GPCAccountManagementGuidelineListener {
        void onComplete(GPCException exception, GPCUserProfile userProfile);
    }
}
