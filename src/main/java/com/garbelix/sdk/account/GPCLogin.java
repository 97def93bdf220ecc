package com.garbelix.sdk.account;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * Signs in and makes the answer the SDK's current session.
 */
public class GPCLogin {
    private final Context context;

    public GPCLogin(Context context) {
        this.context = context;
    }

    /**
     * Signs in with a passport token; with create, a new user is created for a token that is bound
     * to none. A valid session becomes the current one before the listener hears of it.
     */
    public void loginByPassport(GPCThirdPartyAuthorizationProfile profile, boolean create, final AccountService.LoginListener listener) {
        String loginType = GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT);
        MiscFactory.getAccountService().loginByThirdPartyAccount(profile, loginType, create, new AccountService.LoginListener() {
            @Override
            public void onComplete(GPCException exception, GPCSession session) {
                if (exception.isNone() && session.isValid()) {
                    GPCSessionManager.sharedInstance().setCurrentSession(context, session);
                }
                listener.onComplete(exception, session);
            }
        });
    }
}
