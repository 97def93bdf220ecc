/*
 * Sends logs through the game's event collection and through the experimental one. It then waits
 * until PushRoutes holds exactly one record in the matching stream and the matching cache folder
 * under EventCollection is empty. Game logs land in gpc-game-events as game._.log, and
 * experimental ones in gpc-default-events as sdk._.log.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.PushRoutes;

/**
 * Game logs go through the event hub client, the stream's cache folder and the Kinesis endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCollectionTest {

    private static List<String> records(String stream) {
        List<String> records = PushRoutes.STREAMS.get(stream);
        // A stream that has received nothing reads as an empty list, so the size checks can run
        // before the first record arrives.
        return records == null ? new ArrayList<>() : records;
    }

    private static int cached(String folder) {
        String[] files = new File(ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/" + folder).list();
        // File.list gives null for a folder that does not exist, which counts as zero files, the
        // same as an emptied folder.
        return files == null ? 0 : files.length;
    }

    @Test
    public void logsAreRecordedSubmittedToKinesisAndDeletedOnceAccepted() throws Exception {
        TestGame.start();
        GPCEventCollection events = col.m_mainStub.getInstanceStub().getEventCollection();
        // The debug line must not be sent, since the wait below expects exactly one record.
        events.getLogCollector().debug("not kept outside debug mode");
        events.getLogCollector().error("castle lost");
        TestGame.idleUntil(() -> records("gpc-game-events").size() == 1 && cached("game") == 0);

        JSONObject record = new JSONObject(records("gpc-game-events").get(0));
        assertEquals("game._.log", record.getString("event"));
        assertEquals("castle lost", record.getJSONObject("data").getString("message"));
        assertEquals(4, record.getInt("level"));

        col.m_mainStub.getInstanceStub().getExperimentalEventCollection().getLogCollector().fatal("sdk down");
        TestGame.idleUntil(() -> records("gpc-default-events").size() == 1 && cached("default") == 0);
        assertEquals("sdk._.log", new JSONObject(records("gpc-default-events").get(0)).getString("event"));
    }
}
