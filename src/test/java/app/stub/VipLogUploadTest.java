package app.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.android.clashoflords2it.PassportSignIn;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.StorageRoutes;

@RunWith(RobolectricTestRunner.class)
public class VipLogUploadTest {

    private static long incidentsOf(String userId) {
        return StorageRoutes.incidents.values().stream().filter(i -> userId.equals(i.get("user_id"))).count();
    }

    @Test
    public void vipLogsAreUploadedOnceInFiveMinutes() throws Exception {
        // Only the LogStub of this start observes (the stubs of earlier starts in this JVM are not destroyed).
        ModulesManager.notificationCenter().clearObservers("upload_vip_log");
        col game = TestGame.start();
        GPCSession session = PassportSignIn.useFacebookSession(game, "vip@example.com");
        String userId = session.getUserId();
        File logDir = new File(ModulesManager.pathModule().getLogStrogeDir());
        Files.write(new File(logDir, "game.log").toPath(), "level up".getBytes(StandardCharsets.UTF_8));
        long logs = logDir.listFiles().length;

        ModulesManager.notificationCenter().postNotification(new GPCNotification("upload_vip_log", List.of("1", "2")));
        ModulesManager.notificationCenter().postNotification(new GPCNotification("upload_vip_log", List.of("1", userId)));
        TestGame.idleUntil(() -> StorageStub.getInstance().getLong("last_upload_time_" + userId) > 0);

        assertEquals(logs, incidentsOf(userId));
        assertTrue(StorageRoutes.files.keySet().stream().anyMatch(name -> name.endsWith("/game.log.zip")));
        assertFalse(new File(LogTempStub.getInstance().getLogTempDir()).exists());

        ModulesManager.notificationCenter().postNotification(new GPCNotification("upload_vip_log", List.of(userId)));
        Thread.sleep(500);
        TestGame.idle();
        assertEquals(logs, incidentsOf(userId));
    }
}
