/*
 * Saves the same incident twice: first through the collector reached via col.m_mainStub with a
 * file attached, then through a new GPCIncidentCollector after clearing the file. The test checks
 * that one callback succeeds and the other is refused with StorageRoutes.NO_FILE. The two
 * callbacks may arrive in either order, so each one is picked out by its success flag, and the
 * saved record is read back from StorageRoutes.incidents by the returned id.
 */
package com.garbelix.sdk.incident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StorageRoutes;

@RunWith(RobolectricTestRunner.class)
public class IncidentTest {
    private final List<Object[]> results = new ArrayList<>();
    private final GPCIncidentCollector.IncidentListener listener = new GPCIncidentCollector.IncidentListener() {
        @Override
        public void onFinished(GPCException ex, boolean success, String status, String id) {
            // Each result is stored as the four callback arguments in order: exception, success,
            // status, id.
            results.add(new Object[]{ex, success, status, id});
        }
    };

    @Test
    public void incidentIsSavedWithItsFile() throws Exception {
        col game = TestGame.start();
        File log = new File(game.getCacheDir(), "app.log.zip");
        Files.write(log.toPath(), new byte[]{80, 75, 3, 4});
        GPCIncident incident = new GPCIncident();
        incident.setUserId("2000001");
        incident.setDevicePlatform(3);
        incident.setPostFile(log);
        col.m_mainStub.getInstanceStub().getIncidentCollector().saveIncident(incident, listener);
        incident.setPostFile(null);
        new GPCIncidentCollector().saveIncident(incident, listener);
        // Waits for both callbacks, since the two saves run independently.
        TestGame.idleUntil(() -> results.size() == 2);

        // The entry with success true is taken as the saved one, and the other as the refusal.
        Object[] saved = results.get(0)[1].equals(true) ? results.get(0) : results.get(1);
        Object[] refused = saved == results.get(0) ? results.get(1) : results.get(0);
        // Success still carries a GPCException, one whose isNone is true.
        assertTrue(((GPCException) saved[0]).isNone());
        assertEquals("received", saved[2]);
        assertEquals("2000001", StorageRoutes.incidents.get((String) saved[3]).get("user_id"));
        // The platform passed as int 3 is stored as the string "3".
        assertEquals("3", StorageRoutes.incidents.get((String) saved[3]).get("device_platform"));
        assertFalse((Boolean) refused[1]);
        assertEquals(String.valueOf(StorageRoutes.NO_FILE), ((GPCException) refused[0]).getCode());
    }
}
