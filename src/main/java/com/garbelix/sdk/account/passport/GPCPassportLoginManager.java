package com.garbelix.sdk.account.passport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * Gets a passport token: starts the sign-in page for a result and reads the token from the result
 * the host Activity hands on to {@link #onActivityResult(int, int, Intent)}.
 */
public class GPCPassportLoginManager {
    private static final String TAG = "GPCPassportLoginManager";
    public static final String SIGN_IN_PATH = "passport/signin";
    /** The result carries the token as this extra or as this query parameter of its data URI. */
    public static final String EXTRA_TOKEN = "token";

    private GPCPassportLoginBehavior behavior = GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser;
    private int pendingRequestCode;
    private GPCPassportLoginManagerRequestTokenListener pendingListener;

    public void setBehavior(GPCPassportLoginBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Opens the sign-in page in the browser (the one behaviour there is). A second login before
     * the first has its result replaces the first one's listener.
     */
    public void login(int requestCode, Activity activity, GPCPassportLoginManagerRequestTokenListener listener) {
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        Uri page = Uri.parse(GPCConfigurationManager.sharedInstance().configuration().getApiGatewayBaseUrl() + SIGN_IN_PATH)
                .buildUpon().appendQueryParameter("game_id", gameId).build();
        pendingRequestCode = requestCode;
        pendingListener = listener;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page), requestCode);
    }

    /**
     * Results of other requests, or with no login waiting, are left alone. A cancelled sign-in or
     * a result without a token is an error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return;
        }
        GPCPassportLoginManagerRequestTokenListener listener = pendingListener;
        pendingListener = null;
        String token = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            token = data.getStringExtra(EXTRA_TOKEN);
            if (token == null && data.getData() != null) {
                token = data.getData().getQueryParameter(EXTRA_TOKEN);
            }
        }
        if (TextUtils.isEmpty(token)) {
            LogUtils.e(TAG, "sign-in gave no token, resultCode:" + resultCode);
            listener.onLoginGPCPassportResult(GPCException.exception("114102"), null);
            return;
        }
        listener.onLoginGPCPassportResult(GPCException.noneException(), new GPCPassportTokenResult(token));
    }
}
