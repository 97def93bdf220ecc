package com.garbelix.sdk.bean;

/**
 * The locally kept copy of a config and when it was kept (milliseconds).
 */
public class GPCAppConfigBackup {
    private final GPCAppConfig appConf;
    private final long backupsTimeStamp;

    public GPCAppConfigBackup(GPCAppConfig appConf, long backupsTimeStamp) {
        this.appConf = appConf;
        this.backupsTimeStamp = backupsTimeStamp;
    }

    public GPCAppConfig getAppConf() {
        return appConf;
    }

    public long getBackupsTimeStamp() {
        return backupsTimeStamp;
    }
}
