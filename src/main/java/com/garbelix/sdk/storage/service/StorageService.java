package com.garbelix.sdk.storage.service;

/**
 * Pushes a file to the storage backend: for good (with the web SSO token) or for some days.
 */
public interface StorageService {
    void upload(String filePath, String desFileName, String g_id, long timestamp, UploadListener listener);

    void uploadWithTimeValidity(String filePath, String desFileName, String g_id, int days, long timestamp, UploadListener listener);
}
