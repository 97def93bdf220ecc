package com.garbelix.sdk;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;

/**
 * The device's advertising id and the id of this install.
 */
public class GPCIdsManager {
    private static final GPCIdsManager instance = new GPCIdsManager();
    private static final String UIID = "uiid";

    public static GPCIdsManager sharedInstance() {
        return instance;
    }

    /**
     * The advertising id comes from the device's ad services, which this build has none of: empty.
     */
    public String getADID() {
        return "";
    }

    /**
     * Made on first use and kept for the install.
     */
    public String getUIID() {
        return new LocalStorage(ModulesManager.getContext(), "gpc_ids").readOrCreateId(UIID);
    }
}
