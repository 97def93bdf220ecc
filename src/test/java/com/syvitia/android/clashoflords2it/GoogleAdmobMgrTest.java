/*
 * Drives GoogleAdmobMgr's rewarded video slots with the game started before each test, and checks
 * the engine calls recorded by TestGame. Ad units listed in RewardedAd.sUnfilledAdUnitIds fail to
 * load, which lets the tests force fallbacks. That list is static, so it is cleared after each
 * test.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdmobMgrTest {

    @Before
    public void startGame() {
        TestGame.start();
        TestGame.idle();
        // Calls made during start-up are dropped, so assertCalled sees only the calls the test
        // causes.
        TestGame.clearEngineCalls();
    }

    @After
    public void fillAll() {
        RewardedAd.sUnfilledAdUnitIds.clear();
    }

    /** The calls in this order; a pass of the 60 s timer of an earlier start may add others. */
    private static void assertCalled(String... expected) {
        // Walks the calls once and moves to the next expected entry on each match, so extra calls
        // in between are allowed. For example, expected A,B against calls B,A,X ends with at = 1
        // and fails.
        List<String> calls = TestGame.engineCalls();
        int at = 0;
        for (String call : calls) {
            if (at < expected.length && call.equals(expected[at])) {
                at++;
            }
        }
        assertEquals(calls.toString(), expected.length, at);
    }

    @Test
    public void loadedAdIsShownRewardedAndReloaded() {
        GoogleAdmobMgr.loadAdRewardVideo(3001);
        TestGame.idle();
        assertCalled("adsNewVideoLoadedType(3001, 1)");

        TestGame.clearEngineCalls();
        GoogleAdmobMgr.showAd(3);
        TestGame.idle();
        assertCalled("adsVideoRewarded(3)", "adsNewVideoLoadedType(3000, 2)", "adsNewVideoLoadedType(3001, 1)");
    }

    @Test
    public void failedSlotFallsBackToTheNextAndEndsWithState3() {
        // With unit 2_1 unfilled, loading 2001 reports 2002 with state 1. With 4_1 to 4_3
        // unfilled, loading 4001 reports 4004 with state 3.
        RewardedAd.sUnfilledAdUnitIds.add("YOUR_ADMOB_AD_UNIT_ID_2_1");
        GoogleAdmobMgr.loadAdRewardVideo(2001);
        TestGame.idle();
        assertCalled("adsNewVideoLoadedType(2002, 1)");

        TestGame.clearEngineCalls();
        RewardedAd.sUnfilledAdUnitIds.addAll(Arrays.asList("YOUR_ADMOB_AD_UNIT_ID_4_1", "YOUR_ADMOB_AD_UNIT_ID_4_2", "YOUR_ADMOB_AD_UNIT_ID_4_3"));
        GoogleAdmobMgr.loadAdRewardVideo(4001);
        TestGame.idle();
        assertCalled("adsNewVideoLoadedType(4004, 3)");
    }

    @Test
    public void showWithoutAdRequestsTheFirstFreeSlotAndFullTypeGoesToId0() {
        GoogleAdmobMgr.showAd(5);
        TestGame.idle();
        assertCalled("adsNewVideoLoadedType(5000, 2)", "adsNewVideoLoadedType(5001, 1)");

        // After 5002 and 5003 are loaded, loadAd(5) reports 5000 with state 2 and then id 0 with
        // state 3, without any idle.
        GoogleAdmobMgr.loadAdRewardVideo(5002);
        GoogleAdmobMgr.loadAdRewardVideo(5003);
        TestGame.idle();
        TestGame.clearEngineCalls();
        GoogleAdmobMgr.loadAd(5);
        assertCalled("adsNewVideoLoadedType(5000, 2)", "adsNewVideoLoadedType(0, 3)");
    }
}
