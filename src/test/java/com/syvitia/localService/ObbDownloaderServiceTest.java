/*
 * Checks that the OBB downloader service stops itself after logging the failed-unlicensed state
 * when the licence check refuses the download, and that its alarm receiver starts the service
 * again.
 */
package com.syvitia.localService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderServiceTest {

    @Test
    public void refusedLicenceFetchesNothingAndAlarmRestartsService() throws Exception {
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().startCommand(0, 1).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        // The first log line under the downloader's tag must report that state.
        assertTrue(ShadowLog.getLogsForTag(DownloaderService.TAG).get(0).msg.startsWith("download state " + DownloaderService.STATE_FAILED_UNLICENSED));

        Application app = RuntimeEnvironment.getApplication();
        // The receiver class is taken by name from the service and built through its no-argument
        // constructor.
        BroadcastReceiver alarmReceiver = (BroadcastReceiver) Class.forName(service.getAlarmReceiverClassName()).getDeclaredConstructor().newInstance();
        alarmReceiver.onReceive(app, new Intent());
        assertEquals(ObbDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
