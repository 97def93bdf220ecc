/*
 * Keeps a table of rewarded-video ad units for the Google Mobile Ads SDK, loads them on demand and
 * shows a loaded one. Each ad type has three units, and each unit's id is type*1000 plus its slot
 * 1..3. initAdsVideo stores the activity and JNI callback, builds the shared request, starts the
 * SDK and fills the table. loadAd and loadAdRewardVideo fill empty units, falling through to the
 * next slot when a load fails. showAd plays the first loaded unit of a type and refills the type
 * once the ad closes. Load progress and rewards go back through the JNI callback as state codes 1,
 * 2 and 3.
 */
package com.syvitia.android.clashoflords2it;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleAdmobMgr {

    /**
     * Activity used for runOnUiThread, ad loads and ad display; every method but the table setup
     * dereferences it, so initAdsVideo must run first.
     */
    private static col s_colnstance = null;
    private static jniCallback s_jniCallback = null;

    /**
     * Keyed by unit id (type*1000 + slot), never by plain type; an entry's rewardedAd is non-null
     * exactly while it holds a loaded, unshown ad.
     */
    private static HashMap<Integer, AdMobInfo> s_adData = new HashMap<Integer, AdMobInfo>();
    private static boolean m_bVideoReward = false;

    private static class AdMobInfo {
        public int nVideoSourceType = 0;
        public int nAdmobId = 0;
        public String strAdmobId = "";
        /**
         * Set to 1 when a load succeeds and 3 when it fails; the value 2 is only ever sent from
         * loadAd and never stored here.
         */
        public int nAdsLoadType = 2;
        public RewardedAd rewardedAd = null;
    }

    public static void  initAdsVideo(col instance,jniCallback callback)
    {
        s_colnstance = instance;
        s_jniCallback = callback;

        // One request object is built here and reused by every RewardedAd.load, so it must exist
        // before any load starts.
        mRequest = new AdRequest.Builder().build();


        MobileAds.initialize(s_colnstance, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.v("AdMobInfo", "onInitializationComplete");
                // Loads start only a minute after SDK initialization, through the timer pass
                // below.
                CheckAdmobLoadInfo();
            }
        });

        AddAdmobData();

    }

    private static List<Integer> m_listType = new ArrayList<Integer>();


    /**
     * Each call creates a new Timer and schedules one more pass; the Timer ends after it.
     */
    public static void CheckAdmobLoadInfo() {

        // After one minute, request an ad for every type that has none loaded yet
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // m_listType holds each type registered by AddAdmobData, in the order registered:
                // types 1 to 7.
                for (int nType : m_listType) {
                    AdMobInfo info = GetAdMobInfo(nType);
                    // GetAdMobInfo returns null when none of the type's three units holds a loaded
                    // ad. Only then is a load started, for the first empty slot.
                    if (null == info) {
                        loadAdRewardVideo(GetCanFirstLoadAdmobId(nType));
                    }
                }
                timer.cancel();
            }
        };
        timer.schedule(task, 60000);
    }

    /**
     * Takes a unit id, not a type. An unknown id, such as 0 from GetCanFirstLoadAdmobId when every
     * slot is full, is reported at once as state 3 for that id.
     */
    public static void loadAdRewardVideo(int nAdmobId)
    {
        final AdMobInfo adMobInfo = s_adData.get(nAdmobId);

        if (null == adMobInfo) {
            s_jniCallback.adsNewVideoLoadedType(nAdmobId,3);
            return;
        }

        s_colnstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad may have been loaded between the request and this UI-thread run; the
                // caller is then told state 1 and no second load starts.
                if (null != adMobInfo.rewardedAd) {
                    s_jniCallback.adsNewVideoLoadedType(nAdmobId,1);
                    return;
                }
                Log.v("AdMobInfo", "Request AdMobInfo id = " + adMobInfo.nAdmobId);
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        adMobInfo.nAdsLoadType = 1;
                        adMobInfo.rewardedAd = rewardedAd;
                        s_jniCallback.adsNewVideoLoadedType(adMobInfo.nAdmobId, adMobInfo.nAdsLoadType);
                        Log.v("AdMobInfo", "onRewardedAdLoaded AdMobInfo id = " + adMobInfo.nAdmobId + ", adMobInfo.nAdsLoadType = " + adMobInfo.nAdsLoadType + "rewardedAd = " + rewardedAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adMobInfo.nAdsLoadType = 3;
                        Log.v("AdMobInfo", "onRewardedAdFailedToLoad AdMobInfo id = " + adMobInfo.nAdmobId + ", adMobInfo.nAdsLoadType = " + adMobInfo.nAdsLoadType + ", errorCode = " + loadAdError);
                        // Fall back to the next ad unit of the same type
                        loadAdRewardVideo(nAdmobId + 1);
                    }
                };

                RewardedAd.load(s_colnstance, adMobInfo.strAdmobId, mRequest, adLoadCallback);
            }
        });
    }

    /**
     * Only builds an unloaded entry; nothing is requested here, and the caller sets nAdmobId
     * afterwards.
     */
    public static AdMobInfo createAndLoadRewardedAd(int nVideoSourceType, String strAdmobId) {

        AdMobInfo adMobInfo = new AdMobInfo();
        adMobInfo.nVideoSourceType = nVideoSourceType;
        adMobInfo.strAdmobId = strAdmobId;
        return adMobInfo;
    }

    public static void showAd(final int nType)
    {
        Log.v("AdMobInfo", "showAd AdMobInfo nType = " + nType);
        s_colnstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdMobInfo adMobInfo = GetAdMobInfo(nType);
                // With nothing to show, the type is reloaded instead and no ad or reward comes
                // from this call.
                if (null == adMobInfo || null == adMobInfo.rewardedAd) {
                    loadAd(nType);
                } else {
                    Log.v("AdMobInfo", "showAd AdMobInfo id = " + adMobInfo.nAdmobId);
                    adMobInfo.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("AdMobInfo", "onAdShowedFullScreenContent");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("AdMobInfo", "onAdFailedToShowFullScreenContent");
                            // The shown ad object is single-use; clearing it lets
                            // GetCanFirstLoadAdmobId pick this slot for the reload.
                            adMobInfo.rewardedAd = null;
                            loadAd(adMobInfo.nVideoSourceType);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d("AdMobInfo", "onAdDismissedFullScreenContent");
                            adMobInfo.rewardedAd = null;
                            loadAd(adMobInfo.nVideoSourceType);
                        }
                    });

                    adMobInfo.rewardedAd.show(s_colnstance, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.v("AdMobInfo", "onUserEarnedReward rewardItem = " + rewardItem);
                            // The reward clears the slot but does not reload it; the reload comes
                            // from the dismiss or failure callback.
                            adMobInfo.rewardedAd = null;
                            // The reward is reported by type, not by unit id, so the native side
                            // cannot tell which of the three units paid out.
                            s_jniCallback.adsVideoRewarded(adMobInfo.nVideoSourceType);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends state 2 under the type-level id (slot 0, e.g. 2000 for type 2) before the first empty
     * unit of the type is requested.
     */
    public static void loadAd(int nType) {
        s_jniCallback.adsNewVideoLoadedType(GetAdmobId(nType, 0), 2);
        loadAdRewardVideo(GetCanFirstLoadAdmobId(nType));
    }

    private static AdRequest mRequest = null;



    private static void AddAdmobData()
    {

        AddAdmobData(1, new String[]{"YOUR_ADMOB_AD_UNIT_ID_1_1",
                        "YOUR_ADMOB_AD_UNIT_ID_1_2",
                        "YOUR_ADMOB_AD_UNIT_ID_1_3"});

        AddAdmobData(2, new String[]{"YOUR_ADMOB_AD_UNIT_ID_2_1",
                        "YOUR_ADMOB_AD_UNIT_ID_2_2",
                        "YOUR_ADMOB_AD_UNIT_ID_2_3"});

        AddAdmobData(3, new String[]{"YOUR_ADMOB_AD_UNIT_ID_3_1",
                "YOUR_ADMOB_AD_UNIT_ID_3_2",
                "YOUR_ADMOB_AD_UNIT_ID_3_3"});

        AddAdmobData(4, new String[]{"YOUR_ADMOB_AD_UNIT_ID_4_1",
                "YOUR_ADMOB_AD_UNIT_ID_4_2",
                "YOUR_ADMOB_AD_UNIT_ID_4_3"});

        AddAdmobData(5, new String[]{"YOUR_ADMOB_AD_UNIT_ID_5_1",
                "YOUR_ADMOB_AD_UNIT_ID_5_2",
                "YOUR_ADMOB_AD_UNIT_ID_5_3"});

        AddAdmobData(6, new String[]{"YOUR_ADMOB_AD_UNIT_ID_6_1",
                "YOUR_ADMOB_AD_UNIT_ID_6_2",
                "YOUR_ADMOB_AD_UNIT_ID_6_3"});

        AddAdmobData(7, new String[]{"YOUR_ADMOB_AD_UNIT_ID_7_1",
                "YOUR_ADMOB_AD_UNIT_ID_7_2",
                "YOUR_ADMOB_AD_UNIT_ID_7_3"});
    }

    /**
     * Slots are numbered from 1, so entry i of the array becomes id type*1000+i+1; type 4's second
     * string becomes unit 4002. More than three strings would be stored but never read, since the
     * lookups stop at slot 3.
     */
    private static void AddAdmobData(int nType, String[] strAdmobIds) {


        for (int i = 0; i < strAdmobIds.length; i++) {
            int nId = GetAdmobId(nType, i + 1);
            AdMobInfo adMobInfo = createAndLoadRewardedAd(nType, strAdmobIds[i]);
            adMobInfo.nAdmobId = nId;
            s_adData.put(nId, adMobInfo);
        }
        m_listType.add(nType);
    }

    private static AdMobInfo GetAdMobInfo(int nType) {

        AdMobInfo adMobInfo = null;
        // Slots are scanned in order 1..3, so the lowest-numbered loaded unit of a type is always
        // shown first.
        for (int i = 1; i <= 3; i++) {
            int nAdmobId = GetAdmobId(nType, i);
            if (s_adData.containsKey(nAdmobId)) {
                adMobInfo = s_adData.get(nAdmobId);
                if (null != adMobInfo && null != adMobInfo.rewardedAd) {
                    return adMobInfo;
                }
            }
        }
        return null;
    }

    private static int GetCanFirstLoadAdmobId(int nType) {

        AdMobInfo adMobInfo = null;
        for (int i = 1; i <= 3; i++) {
            int nAdmobId = GetAdmobId(nType, i);
            if (s_adData.containsKey(nAdmobId)) {
                adMobInfo = s_adData.get(nAdmobId);
                if (null != adMobInfo && null == adMobInfo.rewardedAd) {
                    return nAdmobId;
                }
            }
        }
        // 0 means every slot of the type already holds an ad or the type is unknown;
        // loadAdRewardVideo turns it into a (0, 3) report.
        return 0;
    }

    private static int GetAdmobId(int nType, int nId) {
        return nType * 1000 + nId;
    }
}
