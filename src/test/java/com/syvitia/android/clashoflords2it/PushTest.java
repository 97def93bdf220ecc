/*
 * Drives the game's push handling end to end under Robolectric. FCM intents are fed to
 * MyFirebaseMessagingService, and the tests then read posted notifications, broadcasts and the
 * records the test backend keeps in PushRoutes. Each test starts the game with a guest session, so
 * device registration carries that user. Message tests set the process importance first, because
 * whether the app counts as in game decides if a notification appears. Registration tests watch
 * the push-service-state broadcasts and the registration id stored in GPCPushNotificationProfile.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.GPCPushMessage;
import com.garbelix.sdk.push.GPCPushMessageHandler;
import com.garbelix.sdk.push.GPCPushNotificationProfile;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.push.device.DeviceRegistrationCallback;
import app.push.device.DeviceServiceImpl;
import app.push.device.MobileDeviceService;
import backend.PushRoutes;

/**
 * FCM messages, device registration and unregistration, from the started game.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private String gameId;

    @Before
    public void startLoggedIn() {
        TestGame.start();
        app = RuntimeEnvironment.getApplication();
        gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // The user id u42 is what registration must send as user_id.
        GPCSessionManager.sharedInstance().setCurrentSession(app, new GPCSession("u42", "key", "guest"));
    }

    /**
     * Replaces the ActivityManager's process list with one entry for this package, foreground or
     * cached, so the push handling sees the game as open or in the background.
     */
    private void inForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static void deliver(Intent intent) {
        // create() then startCommand(flags 0, start id 1) hands the intent to onStartCommand, the
        // route by which FCM delivers a message or a new token.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Notification notification(String tag, String id) {
        // Looks a notification up by tag and by the hash code of the message id, the id the tests
        // expect it to be posted under; returns null when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(tag, id.hashCode());
    }

    private List<Integer> pushStates() {
        List<Integer> states = new ArrayList<>();
        // Every broadcast sent so far is scanned, so the list holds all of the test's state
        // reports in send order; an intent without the extra counts as 0.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MobileDeviceService.ACTION_PUSH_SERVICE_STATE.equals(intent.getAction())) {
                states.add(intent.getIntExtra(MobileDeviceService.EXTRA_PUSH_SERVICE_STATE, 0));
            }
        }
        return states;
    }

    @Test
    public void messageInBackgroundIsNotifiedMarkedAndHandedToOperations() {
        inForeground(false);
        // One message carries both an SDK message (qid, msg) and an operations message (ops_id,
        // this game's g_id, title, body), and each part must produce its own notification.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("qid", "m1").putExtra("msg", "Your castle is under attack")
                .putExtra("ops_id", "o1").putExtra("g_id", gameId).putExtra("title", "Sale").putExtra("body", "Gems"));

        Notification shown = notification("GPCPushMessage", "m1");
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your castle is under attack", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
        assertEquals("Sale", notification("operations", "o1").extras.getString(Notification.EXTRA_TITLE));
        // After handling, the application context is also expected in payV2.ColContext.
        assertSame(app, payV2.ColContext);
        // The backend records a message shown in the background as state "2"; the wait lets the
        // HTTP answer arrive on the main thread.
        TestGame.idleUntil(() -> "2".equals(PushRoutes.MESSAGE_STATES.get("m1")));
    }

    @Test
    public void messageInGameIsOnlyMarkedAndOtherSendersAreIgnored() {
        inForeground(true);
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("qid", "m2").putExtra("msg", "Welcome back"));
        // With no qid and a foreign g_id, no part of this message belongs to this game.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msg", "no id").putExtra("ops_id", "o2").putExtra("g_id", "another game"));

        assertNull(notification("GPCPushMessage", "m2"));
        assertNull(notification("operations", "o2"));
        // In game the message is only reported, as state "1".
        TestGame.idleUntil(() -> "1".equals(PushRoutes.MESSAGE_STATES.get("m2")));
    }

    @Test
    public void messageTheGameGeneratesGoesToTheMessageCenter() {
        inForeground(false);
        // This handler overrides generateNotification to return true without posting anything, so
        // the SDK is expected to broadcast the message to the message center instead.
        GPCPushMessageHandler handler = new GPCPushMessageHandler(app) {
            @Override
            public int notificationIcon() {
                return R.drawable.icon;
            }

            @Override
            public String notificationTitle() {
                return "title";
            }

            @Override
            public boolean generateNotification(Context context, String message, String messageId, String appState, Class<?> launchActvitiyClass) {
                assertSame(col.class, launchActvitiyClass);
                return true;
            }
        };
        Map<String, String> data = new HashMap<>();
        data.put("qid", "m3");
        data.put("msg", "Gift");
        handler.handlePushMessage(new GPCPushMessage(data));

        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(GPCPushMessage.ACTION_MESSAGE_CENTER, sent.getAction());
        assertEquals("m3", sent.getStringExtra("qid"));
        assertNull(notification("GPCPushMessage", "m3"));
    }

    @Test
    public void newTokenRegistersTheDeviceOnceWithinTheThrottleWindow() {
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1");
        // The same token is delivered twice inside the throttle window but must register only
        // once; the single 1 in pushStates at the end shows the second delivery sent nothing.
        deliver(token);
        deliver(token);
        TestGame.idleUntil(() -> pushStates().contains(1));

        Map<String, String> device = PushRoutes.DEVICES.get("tok-1");
        assertEquals("u42", device.get("user_id"));
        assertEquals("FCM", device.get("d_type"));
        assertEquals(gameId, device.get("g_id"));
        // The length of 36 characters is checked first, then the exact value from GPCIdsManager.
        assertEquals("the device's advertising id", 36, device.get("d_adid").length());
        assertEquals(GPCIdsManager.sharedInstance().getADID(), device.get("d_adid"));
        assertEquals("tok-1", new GPCPushNotificationProfile(app).currentRegId());
        assertEquals(Collections.singletonList(1), pushStates());
    }

    @Test
    public void refusedTokenIsReportedAsAFailureAndKeepsTheOldRegistration() {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-old"));
        TestGame.idleUntil(() -> pushStates().contains(1));
        // The backend refuses an empty token, which is reported as -1.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", ""));
        TestGame.idleUntil(() -> pushStates().contains(-1));

        assertEquals(Arrays.asList(1, -1), pushStates());
        // The refused token replaces neither the stored id nor the old device record.
        assertEquals("tok-old", new GPCPushNotificationProfile(app).currentRegId());
        assertTrue(PushRoutes.DEVICES.containsKey("tok-old"));
    }

    @Test
    public void unregisterRemovesTheDevice() {
        // The device is put straight into the backend so that unregistering has something to
        // remove.
        PushRoutes.DEVICES.put("tok-2", new HashMap<>());
        MiscFactory.getMobileDeviceService(app).unregisterDevice("tok-2");
        TestGame.idleUntil(() -> pushStates().contains(MobileDeviceService.PushResultCodes.SUCCEEDED));

        assertTrue(!PushRoutes.DEVICES.containsKey("tok-2"));
        assertEquals("", new GPCPushNotificationProfile(app).currentRegId());
    }

    @Test
    public void registrationFailuresMapToTheirCodes() {
        List<GPCException> results = new ArrayList<>();
        // Drives the callback directly with an error code, an HTTP status and a body, collecting
        // each result it reports through results::add.
        DeviceRegistrationCallback callback = new DeviceRegistrationCallback(new DeviceServiceImpl(), results::add);
        // The mapping asserted below: a 502 gives 211003 wrapping the original error, a 401 gives
        // 211002, no status gives 211001, and a success with body "{}" gives a none exception.
        callback.onGeneralRequestFinished(GPCException.exception("5001"), 502, null);
        callback.onGeneralRequestFinished(GPCException.exception("6000"), 401, null);
        callback.onGeneralRequestFinished(GPCException.exception("3000"), null, null);
        callback.onGeneralRequestFinished(GPCException.noneException(), 200, "{}");

        assertEquals("211003", results.get(0).getCode());
        assertEquals("5001", results.get(0).getUnderlyingException().getCode());
        assertEquals("211002", results.get(1).getCode());
        assertEquals("211001", results.get(2).getCode());
        assertTrue(results.get(3).isNone());
    }
}
