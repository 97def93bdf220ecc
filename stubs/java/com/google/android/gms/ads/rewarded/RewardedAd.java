// Stand-in for the Google Mobile Ads SDK's rewarded ad (AdMob; no ad is fetched or shown):
// a load answers on the main thread, filled unless the ad unit id is in sUnfilledAdUnitIds
// (then "no fill"); show plays the ad at once: shown, reward earned, dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.HashSet;
import java.util.Set;

public class RewardedAd {
    public static final Set<String> sUnfilledAdUnitIds = new HashSet<String>();

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sUnfilledAdUnitIds.contains(adUnitId)) {
                    callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                } else {
                    callback.onAdLoaded(new RewardedAd(adUnitId));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback != null ? fullScreenContentCallback : new FullScreenContentCallback() { };
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem() { });
        callback.onAdDismissedFullScreenContent();
    }

    @Override
    public String toString() {
        return "RewardedAd{" + adUnitId + "}";
    }
}
