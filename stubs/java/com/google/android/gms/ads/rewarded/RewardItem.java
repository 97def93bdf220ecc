// Stand-in for the Google Mobile Ads SDK's reward value (AdMob).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
