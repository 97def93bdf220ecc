/*
 * Binds the current session's account to a passport account in two steps. First, a passport login
 * through a GPCPassportLoginManager yields a token. Then the account service binds that token
 * under the platform "gpcaccount". The result, with a user ID on success, goes to a
 * GPCPassportBindingListener, and the returned binding profile is added to the guideline given to
 * the constructor. The host activity forwards onActivityResult to this scene so the login manager
 * sees activity results, and setBehavior configures the same login manager that bind uses.
 */
package com.garbelix.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.BindThirdPartyAccountListener;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

/**
 * 绑定GameverseId场景：先通过 {@link GPCPassportLoginManager} 获取Token，再调用服务端bind接口。
 * 可通过 {@link #setBehavior(GPCPassportLoginBehavior)} 设置登录行为。
 */

public class GPCPassportBindingScene {
    private static final String TAG = "GPCPassportBindingScene";

    private AccountService accountService;

    private GPCAccountManagementGuideline guideline;

    /**
     * There is one manager per scene, and bind, setBehavior and onActivityResult all share it.
     */
    private GPCPassportLoginManager loginManager;

    public GPCPassportBindingScene(GPCAccountManagementGuideline guideline) {
        this.guideline = guideline;
        loginManager = new GPCPassportLoginManager();
        accountService = MiscFactory.getAccountService();
    }

    public void bind(Activity activity, final GPCPassportBindingListener bindingListener) {

        loginManager.login(19003, activity, new GPCPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginGPCPassportResult(GPCException exception, GPCPassportTokenResult result) {
                // A login failure ends the flow here with no user ID, and the bind call is never
                // made.
                if (exception.isOccurred()) {
                    if (bindingListener != null) {
                        bindingListener.onComplete(exception, null);
                    }
                    return;
                }

                if (result == null) {
                    LogUtils.e(TAG, "数据异常！");
                    // A successful login that carries no result is reported as error 114101,
                    // wrapped with itself as the underlying exception.
                    bindingListener.onComplete(GPCException.exception("114101").underlyingException(GPCException.exception("114101")), null);
                    return;
                }

                GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();
                profile.setPlatform("gpcaccount");
                profile.setToken(result.getToken());
                // Uses the access key of the current session, so a session must exist by the time
                // the login completes.
                accountService.bindToThirdPartyAccount(GPCSessionManager.sharedInstance().currentSession().getAccesskey(), profile, new BindThirdPartyAccountListener() {
                    @Override
                    public void onComplete(GPCException e, String userId, GPCUserBindingProfile userBindingProfile) {
                        // Runs on success and failure alike, storing whatever profile the service
                        // returned before the listener hears the result.
                        guideline.addUserBindingProfile(userBindingProfile);

                        bindingListener.onComplete(e, userId);
                    }
                });
            }
        });
    }

    public GPCPassportBindingScene setBehavior(GPCPassportLoginBehavior behavior) {
        loginManager.setBehavior(behavior);
        return this;
    }

    /**
     * Passes activity results straight to the login manager; the host activity calls this from its
     * own onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface GPCPassportBindingListener {

        /**
         * 绑定结果回调。
         *
         * @param gpcException bind接口的错误，开发者根据错误码判断是否需要处理。
         * @param userId 绑定的用户ID。
         */
        void onComplete(GPCException gpcException, String userId);

    }

}
