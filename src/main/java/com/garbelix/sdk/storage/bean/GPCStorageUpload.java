package com.garbelix.sdk.storage.bean;

/**
 * A prepared upload: the file, its unique name on the CDN, the game, the signing time and the
 * shelf time (null: kept for good).
 */
public class GPCStorageUpload {
    private final String filePath;
    private final String uniqueName;
    private final String gameId;
    private final long timestamp;
    private final GPCStorageShelfTime shelfTime;

    public GPCStorageUpload(String filePath, String uniqueName, String gameId, long timestamp, GPCStorageShelfTime shelfTime) {
        this.filePath = filePath;
        this.uniqueName = uniqueName;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.shelfTime = shelfTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getGameId() {
        return gameId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public GPCStorageShelfTime getShelfTime() {
        return shelfTime;
    }
}
