package com.syvitia.android.clashoflords2it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuidelineCompatProxy;
import com.garbelix.sdk.jarvis.utils.log.adapter.JFileLogAdapter;
import com.garbelix.sdk.utils.common.GPCAppProfile;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.util.LogUtils;
import com.garbelix.util.log.format.GPCQALogFormat;
import com.syvitia.localService.localPush;

import app.stub.MainStub;

/**
 * The game's launcher Activity: it holds the engine's callback and starts the SDK, the local
 * notifications and the rewarded video ads.
 */
public class col extends Activity implements GPCAccountManagementGuidelineCompatProxy {

    public static col s_Instance = null;
    public static jniCallback m_jniCallback = null;
    /** The SDK's stubs: the game reaches the SDK features through m_mainStub.getInstanceStub(). */
    public static MainStub m_mainStub = null;

    public static Context getContext() {
        return s_Instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_Instance = this;
        m_jniCallback = new jniCallback();

        startSDK();

        localPush.init(this);
        GoogleAdmobMgr.initAdsVideo(this, m_jniCallback);
    }

    /**
     * The SDK's configuration from the shipped settings (res/values/settings.xml).
     */
    private GPCConfiguration buildConfiguration() {
        GPCConfiguration configuration = new GPCConfiguration();
        configuration.setGameId(getString(R.string.gpc_game_id));
        configuration.setSecretKey(getString(R.string.gpc_secret_key));
        configuration.setIapItemsPageSize(getResources().getInteger(R.integer.gpc_iap_items_page_size));
        configuration.setApiGatewayBaseUrl(getString(R.string.gpc_api_gateway_base_url));
        configuration.setKinesisEndpoint(getString(R.string.gpc_kinesis_endpoint));
        configuration.setRealNameVerificationURL(getString(R.string.gpc_realname_verification_url));
        return configuration;
    }

    private void startSDK() {
        LogUtils.init(this);
        LogUtils.clearLogAdapters();
        LogUtils.loadDefaultLogAdapters();
        final GPCConfiguration configuration = buildConfiguration();
        ModulesManager.init(this, configuration);
        ModulesManager.module(DynamicModule.class).register(new PaymentModule());
        // The SDK's log files, which LogStub uploads for VIP users.
        LogUtils.addLogAdapter(new JFileLogAdapter(new GPCQALogFormat(), ModulesManager.pathModule().getLogStrogeDir()));
        new GPCAppProfile(this).initialize();
        m_mainStub = new MainStub();
        m_mainStub.dispatchCreate(getApplicationContext());
        m_mainStub.dispatchStartUp(new GPCConfigurationProvider() {
            @Override
            public GPCConfiguration getConfiguration() {
                return configuration;
            }
        });
    }

    @Override
    protected void onDestroy() {
        m_mainStub.dispatchDestroy();
        super.onDestroy();
    }

    /**
     * The passport sign-in page answers here; the account scenes take the result they wait for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IGGPassport.GetIGGAccountManagementGuideline().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The account guideline manages the user of the SDK's current session.
     */
    @Override
    public GPCSession getSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }
}
