/*
 * Loads app config documents through GPCAppConfigService and checks the server time that comes
 * with them, the local backup used when the gateway cannot be reached, and how the primary config
 * sets ServerTimeModule. The shared listener appends each outcome as an array to finished or
 * failed, so a test waits on a list's size and then reads the slots. Before each test the time
 * module is reset to unsynchronized with a zero offset, so any synchronization seen afterwards
 * comes from a config loaded from the game start onward.
 */
package com.garbelix.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCAppConfigBackup;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.ServerTimeModule;
import com.syvitia.android.clashoflords2it.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App config documents with the server time and their local backup, and the server time they set.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    /**
     * A finished entry holds the config and the server time; a failed entry holds the backup, the
     * current time and the exception, in that order.
     */
    private final List<Object[]> finished = new ArrayList<>();
    private final List<Object[]> failed = new ArrayList<>();
    private final GPCAppConfigService.AppConfigListener listener = new GPCAppConfigService.AppConfigListener() {
        public void onAppConfigLoadFinished(GPCAppConfig appConfig, GPCEasternStandardTime serverTime) {
            finished.add(new Object[]{appConfig, serverTime});
        }

        public void onAppConfigLoadFailed(GPCAppConfigBackup backup, GPCEasternStandardTime currentTime, GPCException exception) {
            failed.add(new Object[]{backup, currentTime, exception});
        }
    };

    @Before
    public void setUp() {
        // The reset comes before TestGame.start, so that the primary config loaded at start is
        // what synchronizes the time.
        ServerTimeModule.sharedInstance().setIsSynchronized(new AtomicBoolean(false));
        ServerTimeModule.sharedInstance().setSeverOffsetTimestamp(0);
        TestGame.start();
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void loadsConfigWithServerTimeAndAnswersFromBackupWhenDown() {
        new GPCAppConfigService().loadConfig("primary", listener);
        TestGame.idleUntil(() -> finished.size() == 1);
        GPCAppConfig config = (GPCAppConfig) finished.get(0)[0];
        assertTrue(config.getRawString().contains("payment_qrcode_web"));
        // The config's server time is in seconds and must be within a minute of the device clock.
        assertTrue(Math.abs(((GPCEasternStandardTime) finished.get(0)[1]).getTimestamp() - nowSeconds()) < 60);

        // An unknown config name fails with 40400 and comes with no backup.
        new GPCAppConfigService().loadConfig("unknown", listener);
        TestGame.idleUntil(() -> failed.size() == 1);
        assertNull(failed.get(0)[0]);
        assertEquals("40400", ((GPCException) failed.get(0)[2]).getCode());

        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        String base = configuration.getApiGatewayBaseUrl();
        // Port 1 refuses connections, so this load fails with 4000. The finally block restores the
        // shared configuration's gateway URL even if the wait fails, so later tests reach the real
        // gateway.
        configuration.setApiGatewayBaseUrl("http://127.0.0.1:1/");
        try {
            new GPCAppConfigService().loadConfig("primary", listener);
            TestGame.idleUntil(() -> failed.size() == 2);
        } finally {
            configuration.setApiGatewayBaseUrl(base);
        }
        // The backup holds the same raw text as the primary config loaded first, marked as local,
        // and the current time it comes with is still within a minute of the device clock.
        GPCAppConfigBackup backup = (GPCAppConfigBackup) failed.get(1)[0];
        assertEquals(config.getRawString(), backup.getAppConf().getRawString());
        assertTrue(backup.getAppConf().isLocalConfig());
        assertEquals("4000", ((GPCException) failed.get(1)[2]).getCode());
        assertTrue(Math.abs(((GPCEasternStandardTime) failed.get(1)[1]).getTimestamp() - nowSeconds()) < 60);
    }

    @Test
    public void primaryConfigLoadedAtStartSetsServerTime() {
        ServerTimeModule time = ServerTimeModule.sharedInstance();
        TestGame.idleUntil(time::isSynchronizedServerTime);
        // getSeverTimestamp is in milliseconds, unlike the config's seconds, so the tolerance here
        // is 60000.
        assertTrue(Math.abs(time.getSeverTimestamp() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void paymentQrcodeURLFillsThePrimaryConfigTemplate() {
        String[] url = {""};
        TestGame.idleUntil(() -> {
            // The URL call is repeated on each poll until its callback has set a non-empty string.
            ModulesManager.urlGeneratorModule().getPaymentQrcodeWebURL("inapp", "pc1", "USD", "p 1", result -> url[0] = result);
            return !url[0].isEmpty();
        });
        // The template fills in the game id, user id and server id (any word characters, possibly
        // none) and URL-encodes the payload, so the space in "p 1" becomes %20.
        assertTrue(url[0], url[0].matches("http://127\\.0\\.0\\.1:18080/payment/qrcode_web\\?game_id=1051019902&user_id=\\w*"
                + "&server_id=\\w*&trade_type=inapp&pc_id=pc1&currency=USD&payload=p%201"));
    }

    @Test
    public void configEventWithoutTimeFallsBackToDeviceTimeInSeconds() {
        ServerTimeModule time = ServerTimeModule.sharedInstance();
        TestGame.idleUntil(time::isSynchronizedServerTime);
        // After synchronization the offset is zeroed and an event is posted with a default
        // GPCEasternStandardTime and 0. The module must still report a timestamp within a minute
        // of the device clock in milliseconds.
        time.setSeverOffsetTimestamp(0);
        GPCPrimaryAppConfig primary = new GPCPrimaryAppConfig();
        primary.setMetaData("{}");
        ModulesManager.notificationCenter().postNotification(new GPCNotification("primary_app_config_notification",
                new LoadedPrimaryAppConfigEvent(primary, new GPCEasternStandardTime(), 0)));
        assertTrue(Math.abs(time.getSeverTimestamp() - System.currentTimeMillis()) < 60000);
    }
}
