/*
 * Calls the app's two broadcast receivers directly with hand-built intents. MyReceiver is checked
 * through its log lines under the tag "MyReceiver" and through the activity it starts.
 * InstallReferrerReceriver is checked through the referrer it stores in two preference files.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {

    /**
     * Returns the first logged message that reports a URL result, or null if none has been logged
     * yet. The first test polls it until the report arrives.
     */
    private static String resultLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyReceiver")) {
            if (item.msg.startsWith("onReceive url result is ")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void openedPushReportsStatusAndStartsGame() {
        // The backend is started because this push leads to a status report. The next test sends
        // no report and runs without it.
        TestGame.backend();
        Application app = RuntimeEnvironment.getApplication();

        new MyReceiver().onReceive(app, new Intent().putExtra("m_qid", "q 42").putExtra("m_line", "12"));

        TestGame.idleUntil(() -> resultLogged() != null);
        String result = resultLogged();
        // The report carries the qid exactly as given, space included, and q_status 4.
        assertTrue(result, result.contains("\"qid\":\"q 42\"") && result.contains("\"q_status\":\"4\""));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(col.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, so the
        // intent that starts col must carry it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pushWithoutLine2ReportsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // With m_line "1" the receiver logs "onReceive url is false" and makes no report, but it
        // still starts col.
        new MyReceiver().onReceive(app, new Intent().putExtra("m_qid", "7").putExtra("m_line", "1"));

        assertTrue(ShadowLog.getLogsForTag("MyReceiver").stream().anyMatch(item -> item.msg.equals("onReceive url is false")));
        assertEquals(col.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installReferrerReachesBothPartners() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=line");

        new InstallReferrerReceriver().onReceive(app, referrer);

        // The same referrer string is stored under the key referrer in both the line_freecoins and
        // free4u preferences.
        assertEquals("utm_source=line", app.getSharedPreferences("line_freecoins", Context.MODE_PRIVATE).getString("referrer", null));
        assertEquals("utm_source=line", app.getSharedPreferences("free4u", Context.MODE_PRIVATE).getString("referrer", null));
    }
}
