package com.garbelix.sdk.storage;

import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * The storage feature the game reaches through InstanceStub.getStorage().
 */
public class GPCStorage {

    public GPCCDNUploader getCDNUploader() {
        return MiscFactory.getCDNUploader();
    }
}
