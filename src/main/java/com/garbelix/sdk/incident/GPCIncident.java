/*
 * Mutable holder for one incident's fields, filled through setters and read back through getters.
 * No setter checks its value, so each field stays null (or 0 for the platform) until it is set.
 */
package com.garbelix.sdk.incident;

import java.io.File;

/**
 * An incident the SDK reports to the backend: who and where it happened, with one attached file.
 */
public class GPCIncident {
    private String userId;
    private String gid;
    private String deviceMode;
    private String deviceId;
    private String gameVersion;
    /**
     * Held as an int, so an unset platform reads as 0 rather than null.
     */
    private int devicePlatform;
    /**
     * Only one file travels with an incident; setting it again replaces the earlier one.
     */
    private File postFile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public int getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(int devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public File getPostFile() {
        return postFile;
    }

    public void setPostFile(File postFile) {
        this.postFile = postFile;
    }
}
