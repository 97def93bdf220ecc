package com.syvitia.localService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syvitia.android.clashoflords2it.TestGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private static final File NOTIFY_FILE = new File("/mnt/sdcard/external-sd/col2notifyFileIt.txt");

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void startGame() {
        TestGame.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void removeNotifyFile() {
        NOTIFY_FILE.delete();
    }

    private static void writeNotifyFile(String... lines) throws Exception {
        NOTIFY_FILE.getParentFile().mkdirs();
        Files.write(NOTIFY_FILE.toPath(), String.join(System.lineSeparator(), lines).getBytes(StandardCharsets.UTF_8));
    }

    private static long nowSeconds() {
        return new Date().getTime() / 1000;
    }

    @Test
    public void futureLinesGetAlarmsThatPostTheText() throws Exception {
        writeNotifyFile((nowSeconds() - 30) + "&past", (nowSeconds() + 60) + "&troops ready");

        localPush.pushBeg();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("60 s plus the 5 s margin, was " + delay, delay >= 64000 && delay <= 65000);
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("troops ready", fired.getStringExtra(localPush.m_sTid));

        new AlarmReceiver().onReceive(app, fired);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("troops ready", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        localPush.pushClear();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void badLineOrMissingFileSchedulesNothing() throws Exception {
        writeNotifyFile((nowSeconds() + 60) + "&fine", "no separator");
        localPush.pushBeg();
        assertNull(alarms.getNextScheduledAlarm());

        NOTIFY_FILE.delete();
        localPush.pushBeg();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void emptyTextPostsNothing() {
        new AlarmReceiver().onReceive(app, new Intent().putExtra(localPush.m_sTid, ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
