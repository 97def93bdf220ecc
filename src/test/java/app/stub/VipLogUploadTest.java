/*
 * Checks that a VIP user's log files are uploaded when the primary config loads, and that a second
 * load soon after uploads nothing. The test waits for the primary config, signs in the listed
 * user, writes a log file, reloads the config and waits for the stored upload time. It then
 * expects one backend incident per file in the log folder, a zipped game.log and no temporary
 * folder left.
 */
package app.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.service.GPCAppConfigService;
import com.garbelix.sdk.utils.common.config.AppConfigStorage;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.StorageRoutes;

@RunWith(RobolectricTestRunner.class)
public class VipLogUploadTest {

    /**
     * Counts the incidents the test backend recorded for this user id.
     */
    private static long incidentsOf(String userId) {
        return StorageRoutes.incidents.values().stream().filter(i -> userId.equals(i.get("user_id"))).count();
    }

    @Test
    public void logsOfAVipOfThePrimaryConfigAreUploadedOnceInFiveMinutes() throws Exception {
        // Only the LogStub of this start observes (the stubs of earlier starts in this JVM are not destroyed).
        ModulesManager.notificationCenter().clearObservers("upload_vip_log");
        col game = TestGame.start();
        TestGame.idleUntil(() -> "primary".equals(new AppConfigStorage(game).getLastPrimaryConfigName()));
        String userId = "1000002"; // listed in the flow log of backend/appconf/primary.json
        GPCSessionManager.sharedInstance().setCurrentSession(game, new GPCSession(userId, "key", "gpc"));
        File logDir = new File(ModulesManager.pathModule().getLogStrogeDir());
        Files.write(new File(logDir, "game.log").toPath(), "level up".getBytes(StandardCharsets.UTF_8));
        // Taken after game.log is written, so it counts that file along with any others already
        // there.
        long logs = logDir.listFiles().length;

        // The primary config loads again, as at the next start.
        new GPCAppConfigService().loadPrimaryConfig();
        // The wait ends once an upload time is stored for the user.
        TestGame.idleUntil(() -> StorageStub.getInstance().getLong("last_upload_time_" + userId) > 0);

        assertEquals(logs, incidentsOf(userId));
        assertTrue(StorageRoutes.files.keySet().stream().anyMatch(name -> name.endsWith("/game.log.zip")));
        assertFalse(new File(LogTempStub.getInstance().getLogTempDir()).exists());

        new GPCAppConfigService().loadPrimaryConfig();
        // The LogStub log line ending in "Stop upload." shows the second load declined to upload.
        TestGame.idleUntil(() -> ShadowLog.getLogsForTag("LogStub").stream().anyMatch(item -> item.msg.endsWith("Stop upload.")));
        // Runs any pending work, so a late upload would still show in the count.
        TestGame.idle();
        assertEquals(logs, incidentsOf(userId));
    }
}
