package com.syvitia.android.clashoflords2it;

import com.garbelix.operations.OperationsSDKCompatProxy;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * Tells the Operations SDK which game it runs in, from the SDK's configuration.
 */
public class TSHCompactDefaultProxy implements OperationsSDKCompatProxy {

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }
}
