package com.garbelix.sdk;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id and the id of this install.
 */
public class GPCIdsManager {
    private static final GPCIdsManager instance = new GPCIdsManager();
    private static final String TAG = "GPCIdsManager";
    private static final String UIID = "uiid";

    public static GPCIdsManager sharedInstance() {
        return instance;
    }

    private volatile String adid;

    /**
     * Read from Google Play services' advertising-id client once, then kept; "" while it cannot be
     * read.
     */
    public String getADID() {
        if (adid == null) {
            try {
                adid = AdvertisingIdClient.getAdvertisingIdInfo(ModulesManager.getContext()).getId();
            } catch (Exception e) {
                LogUtils.e(TAG, "advertising id", e);
                return "";
            }
        }
        return adid;
    }

    /**
     * Made on first use and kept for the install.
     */
    public String getUIID() {
        return new LocalStorage(ModulesManager.getContext(), "gpc_ids").readOrCreateId(UIID);
    }
}
