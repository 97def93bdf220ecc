/*
 * Starts the game under Robolectric and checks three things: it registers itself as s_Instance and
 * as the context, it sets m_jniCallback, and it logs onInitializationComplete under the AdMobInfo
 * tag.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ColTest {

    @Test
    public void startSetsUpEngineAndAds() {
        col game = TestGame.start();
        // Idling lets the ad initialisation callback run before the logs are read.
        TestGame.idle();

        assertSame(game, col.s_Instance);
        assertSame(game, col.getContext());
        assertNotNull(col.m_jniCallback);
        boolean initialised = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdMobInfo")) {
            initialised |= item.msg.equals("onInitializationComplete");
        }
        assertTrue("AdMob initialised", initialised);
    }
}
