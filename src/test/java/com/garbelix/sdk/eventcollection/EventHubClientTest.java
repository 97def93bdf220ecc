/*
 * Builds GameEventHubClient over a stream that records each written packet and counts flushes,
 * with a proxy fixing game id 1001 and user u42. Each test sends EventPackage objects and checks
 * what the stream received. The tests cover the Close mode, level computation, the "game." name
 * prefix, filters and the UploadingTrigger flush points. client() calls onEventHubInit itself, and
 * in Normal mode that call already counts as one flush.
 */
package com.garbelix.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.eventcollection.bean.GPCEvent;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;
import com.garbelix.sdk.eventcollection.internal.IStreamService;
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig;
import com.garbelix.sdk.eventcollection.internal.bean.EventPackage;
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.sdk.eventcollection.internal.client.GameEventHubClient;
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter;
import com.garbelix.sdk.eventcollection.internal.filter.LevelEventFilter;
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules EventHubClient applies before a packet reaches its stream.
 */
@RunWith(RobolectricTestRunner.class)
public class EventHubClientTest {

    /**
     * JUnit creates a new test instance per test, so written and flushes start empty and at zero
     * in each one.
     */
    private final List<EventPacket> written = new ArrayList<>();
    private int flushes;

    private final IStreamService stream = new IStreamService() {
        @Override
        public void write(EventPacket packet) {
            written.add(packet);
        }

        @Override
        public void flush() {
            flushes++;
        }

        // Buffer purges are ignored; the tests only check writes and flushes.
        @Override
        public void purgeBuffer() {
        }
    };

    /**
     * Both ids show up in the stringified record, which is checked in the level test.
     */
    private final GPCEventCollectionCompatProxy proxy = new GPCEventCollectionCompatProxy() {
        @Override
        public String getGameId() {
            return "1001";
        }

        @Override
        public String getUserID() {
            return "u42";
        }
    };

    private GameEventHubClient client(EventCollectionConfig.Mode mode, EventFilter... filters) {
        // With trigger arguments 3 and 4, the flush test sees a flush on the third buffered packet
        // and another on the IMPORTANT packet escalated by LEVEL_1. The filters are copied into a
        // mutable list.
        GameEventHubClient client = new GameEventHubClient(RuntimeEnvironment.getApplication(), mode, stream,
                new UploadingTrigger(3, 4, 60000L), new ArrayList<>(Arrays.asList(filters)),
                new EventPacketContextProvider(proxy), null, "1.0", "7", null, null, proxy);
        client.onEventHubInit();
        return client;
    }

    /**
     * Sets importance and escalation explicitly; a package without importance is never written, as
     * the level test shows.
     */
    private static EventPackage event(String name, GPCEventImportance importance, GPCEventEscalation escalation) {
        EventPackage eventPackage = new EventPackage(new GPCEvent(name, new JSONObject()));
        eventPackage.setImportance(importance);
        eventPackage.setEscalation(escalation);
        return eventPackage;
    }

    @Test
    public void closeModeDropsEveryEvent() {
        GameEventHubClient client = client(EventCollectionConfig.Mode.Close);
        client.send(event("login", GPCEventImportance.CRUCIAL, GPCEventEscalation.NONE));
        // Close mode writes nothing and skips even the init flush that Normal mode performs.
        assertTrue(written.isEmpty());
        assertEquals(0, flushes);
    }

    @Test
    public void levelIsImportancePlusEscalationAndThePrefixIsAddedOnce() throws Exception {
        GameEventHubClient client = client(EventCollectionConfig.Mode.Normal);
        client.send(event("login", GPCEventImportance.BASIC, GPCEventEscalation.LEVEL_2));
        client.send(event("game.start", GPCEventImportance.IMPORTANT, GPCEventEscalation.NONE));
        // A package without importance is dropped, which leaves two written packets.
        client.send(new EventPackage(new GPCEvent("no.importance", new JSONObject())));

        assertEquals(2, written.size());
        assertEquals("game.login", written.get(0).getEvent().getName());
        // Worked levels: BASIC with LEVEL_2 gives 2 and IMPORTANT with NONE gives 3, so level is
        // importance plus escalation, with BASIC and NONE each adding 0.
        assertEquals(2, written.get(0).getLevel());
        // "game.start" already has the prefix and stays unchanged, while "login" became
        // "game.login".
        assertEquals("game.start", written.get(1).getEvent().getName());
        assertEquals(3, written.get(1).getLevel());
        JSONObject record = new JSONObject(written.get(0).stringify());
        assertEquals("u42", record.getString("user_id"));
        assertEquals("1001", record.getString("game_id"));
    }

    @Test
    public void oneRejectingFilterDiscardsThePacket() {
        // A packet must pass every filter. "debug" falls below LevelEventFilter(2), "spam" fails
        // the name filter despite CRUCIAL importance, and only "kept" (level 2) gets through.
        GameEventHubClient client = client(EventCollectionConfig.Mode.Normal,
                new LevelEventFilter(2), packet -> !packet.getEvent().getName().equals("spam"));
        client.send(event("debug", GPCEventImportance.BASIC, GPCEventEscalation.LEVEL_1));
        client.send(event("spam", GPCEventImportance.CRUCIAL, GPCEventEscalation.NONE));
        client.send(event("kept", GPCEventImportance.BASIC, GPCEventEscalation.LEVEL_2));

        assertEquals(1, written.size());
        assertEquals("game.kept", written.get(0).getEvent().getName());
    }

    @Test
    public void triggerFlushesAtStartOnAFullBatchAndOnAnUrgentLevel() {
        GameEventHubClient client = client(EventCollectionConfig.Mode.Normal);
        // The one flush so far comes from onEventHubInit.
        assertEquals(1, flushes);
        client.send(event("a", GPCEventImportance.BASIC, GPCEventEscalation.NONE));
        client.send(event("b", GPCEventImportance.BASIC, GPCEventEscalation.NONE));
        assertEquals(1, flushes);
        client.send(event("c", GPCEventImportance.BASIC, GPCEventEscalation.NONE));
        // The third buffered packet fills the batch of 3 and flushes.
        assertEquals(2, flushes);
        client.send(event("error", GPCEventImportance.IMPORTANT, GPCEventEscalation.LEVEL_1));
        // This packet flushes on its level alone, right after the batch flush.
        assertEquals(3, flushes);
        // Flushing drops nothing: all four packets were written.
        assertEquals(4, written.size());
    }
}
