package com.garbelix.sdk.bean;

/**
 * The primary app config: the config the SDK loads at start, with its meta data (JSON text).
 */
public class GPCPrimaryAppConfig extends GPCAppConfig {
    private String metaData;

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
