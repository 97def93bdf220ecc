/*
 * Checks local push scheduling. localPush.pushBeg reads NOTIFY_FILE, whose lines are epoch seconds
 * and text joined by "&", and sets an elapsed-time alarm for each line still in the future.
 * AlarmReceiver turns a fired intent into a notification.
 */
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
    /**
     * Deleted after each test so that no test sees another's schedule.
     */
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
    public void futureLinesGetAlarmsThatPostTheirOwnText() throws Exception {
        // The first line is already past and must get no alarm, which leaves two.
        writeNotifyFile((nowSeconds() - 30) + "&past", (nowSeconds() + 60) + "&Castle upgrade done",
                (nowSeconds() + 3600) + "&Troops trained: 40 archers");

        localPush.pushBeg();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Indexed by the alarm's request code, which is the line's index in the file; index 0 is
        // never reached because the past line gets no alarm.
        String[] texts = {null, "Castle upgrade done", "Troops trained: 40 archers"};
        long[] delays = {0, 65000, 3605000};
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
            int line = shadowOf(alarm.operation).getRequestCode();
            long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertTrue("delay plus the 5 s margin, was " + delay, delay >= delays[line] - 1000 && delay <= delays[line]);
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(texts[line], fired.getStringExtra(localPush.m_sTid));

            // Both alarms post under notification id 1, so each one is checked right after it
            // fires.
            new AlarmReceiver().onReceive(app, fired);
            assertEquals(texts[line], shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        }

        localPush.pushClear();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void badLineOrMissingFileSchedulesNothing() throws Exception {
        // A single line without "&" stops the whole file, so even the valid first line gets no
        // alarm.
        writeNotifyFile((nowSeconds() + 60) + "&fine", "no separator");
        localPush.pushBeg();
        assertNull(alarms.getNextScheduledAlarm());

        NOTIFY_FILE.delete();
        localPush.pushBeg();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void emptyTextPostsNothing() {
        // An empty text must not produce a notification.
        new AlarmReceiver().onReceive(app, new Intent().putExtra(localPush.m_sTid, ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
