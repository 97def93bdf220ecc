package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.error.GPCException;

/**
 * A checked passport waiting for the user's choice: sign in to the user it is bound to, or create
 * a user for it. On success the session is the SDK's current one.
 */
public class GPCPassportLoginContext {
    private final GPCLogin login;
    private final GPCThirdPartyAuthorizationProfile profile;

    public GPCPassportLoginContext(GPCLogin login, GPCThirdPartyAuthorizationProfile profile) {
        this.login = login;
        this.profile = profile;
    }

    public void login(final GPCPassportLoginListener listener) {
        login.loginByPassport(profile, false, new AccountService.LoginListener() {
            @Override
            public void onComplete(GPCException exception, GPCSession session) {
                listener.onComplete(exception, session);
            }
        });
    }

    public void createAndLogin(final GPCPassportCreateAndLoginListener listener) {
        login.loginByPassport(profile, true, new AccountService.LoginListener() {
            @Override
            public void onComplete(GPCException exception, GPCSession session) {
                listener.onComplete(exception, session);
            }
        });
    }

    public interface GPCPassportLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

    public interface GPCPassportCreateAndLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }
}
