/*
 * Checks what starting the game does to the SDK: the settings read into GPCConfiguration, the
 * application context held by ModulesManager, the first-start and first-login notifications, the
 * stubs tied to the Activity's lifetime, and SDK logging to files. The backend is started before
 * any HTTP is made.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.common.GPCAppProfile;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void startInitialisesTheSdkFromTheShippedSettings() throws Exception {
        // Names of the notifications seen, in the order they were posted.
        final List<String> posted = new ArrayList<>();
        GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                posted.add(notification.getName());
            }
        };
        // Observers are added before the first start so its FIRST_START_UP is not missed.
        ModulesManager.notificationCenter().addObserver("FIRST_START_UP", observer);
        ModulesManager.notificationCenter().addObserver("FIRST_LOGIN", observer);

        col game = TestGame.start();

        assertSame(game.getApplicationContext(), ModulesManager.getContext());
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        // Values expected from the settings shipped with the game; both URLs use the loopback
        // address that TestGame's proxy sends to the test backend.
        assertEquals("1051019902", configuration.getGameId());
        assertEquals(20, configuration.getIapItemsPageSize());
        assertEquals("http://127.0.0.1:18080/", configuration.getApiGatewayBaseUrl());
        assertEquals("http://127.0.0.1:18080/kinesis", configuration.getKinesisEndpoint());

        // The app profile is created once: a second start posts nothing, and only the first sign-in
        // posts FIRST_LOGIN.
        GPCAppProfile profile = new GPCAppProfile(game);
        assertNotNull(profile.getCreateAtTime());
        TestGame.start();
        // Two different accounts sign in, yet only one FIRST_LOGIN is expected.
        PassportSignIn.useFacebookSession(game, "profile-1");
        PassportSignIn.useFacebookSession(game, "profile-2");
        assertEquals(List.of("FIRST_START_UP", "FIRST_LOGIN"), posted);
    }

    @Test
    public void startRunsTheStubsUntilTheActivityIsDestroyed() {
        // The backend and its proxy are set up by hand because this test builds the Activity
        // directly instead of calling TestGame.start.
        TestGame.backend();
        ActivityController<col> controller = Robolectric.buildActivity(col.class).setup();
        // The list is kept and checked again after destroy, which expects teardown to drop exactly
        // one upload_vip_log observer.
        List<GPCNotificationCenter.Observer> vipObservers = ModulesManager.notificationCenter().getObservers().get("upload_vip_log");
        int registered = vipObservers.size();
        assertNotNull(col.m_mainStub.getInstanceStub().getLogin());
        // Two calls return the same storage object, so it is created once and reused.
        assertSame(col.m_mainStub.getInstanceStub().getStorage(), col.m_mainStub.getInstanceStub().getStorage());

        controller.destroy();
        assertEquals(registered - 1, vipObservers.size());
    }

    @Test
    public void sdkLogsGoToTheLogFolder() throws Exception {
        TestGame.start();
        StringBuilder logs = new StringBuilder();
        // Every file in the log folder is read and joined; the whole text is the failure message,
        // so a miss shows what was logged.
        for (File file : new File(ModulesManager.pathModule().getLogStrogeDir()).listFiles()) {
            logs.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(logs.toString(), logs.toString().contains(" [GPCAppProfile]:Finish initializing"));
    }
}
