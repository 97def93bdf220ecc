package com.garbelix.sdk.realname;

import android.content.Context;
import android.text.TextUtils;
import android.view.Window;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerification;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationParams;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

/**
 * The default real-name verification: the state comes through the cache service, the panel is the
 * web page of the configuration's real-name verification URL, shown with the player's web SSO
 * token in the same web panel as the guardian verification.
 */
public class GPCRealNameVerification implements RealNameVerification {
    private static final String TAG = "GPCRealNameVerification";

    private final GPCRealNameVerificationCompatProxy compatProxy = new DefaultCompatProxy();
    private GPCRealNameVerificationAppearance appearance = new GPCRealNameVerificationAppearance();
    private GPCGuardianVerification.GPCGuardianVerificationPanel panel;

    @Override
    public void requestState(GPCVerificationStateListener listener) {
        MiscFactory.getRealNameVerificationCacheService().loadState(compatProxy, listener);
    }

    /**
     * The context must be an Activity. Each call creates a new panel and replaces the one
     * closePanel acts on; the page loads once the web SSO token arrives.
     */
    @Override
    public void showPanel(Context context, final GPCVerificationPanelListener listener) {
        GPCGuardianVerificationParams params = new GPCGuardianVerificationParams();
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        params.setUrl(configuration.getRealNameVerificationURL());
        params.setHeaderBackgroundColor(appearance.getHeaderBackgroundColor());
        params.setBackBtnIcon(appearance.getBackBtnIcon());

        final GPCGuardianVerification.GPCGuardianVerificationPanel shown =
                new GPCGuardianVerification.GPCGuardianVerificationPanel(context);
        panel = shown;
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setCancelable(true);
        shown.setOnShowListener(dialog -> listener.onShow());
        shown.setOnDismissListener(dialog -> listener.onClosed());
        shown.showLoading(params);
        compatProxy.getSSOTokenForWeb((exception, webSSOToken) -> {
            shown.hideLoading();
            if (TextUtils.isEmpty(webSSOToken)) {
                LogUtils.e(TAG, "real-name verification token is null.");
            }
            shown.show(configuration, webSSOToken, compatProxy.getUserId(), compatProxy.getGameId());
        });
    }

    @Override
    public void closePanel() {
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
    }

    @Override
    public void setAppearance(GPCRealNameVerificationAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * The current session's user, access key and web SSO token, and the configured game.
     */
    static class DefaultCompatProxy extends GPCSSOTokenDefaultCompatProxy implements GPCRealNameVerificationCompatProxy {
        @Override
        public String getUserId() {
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            return session == null ? "" : session.getUserId();
        }

        @Override
        public String getGameId() {
            return GPCConfigurationManager.sharedInstance().configuration().getGameId();
        }

        @Override
        public String getAccessKey() {
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            return session == null ? "" : session.getAccesskey();
        }
    }
}
