// Stand-in for the Google Mobile Ads SDK's initialisation status (AdMob).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
