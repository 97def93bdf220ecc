package com.garbelix.sdk.storage;

import com.garbelix.sdk.storage.bean.GPCStorageShelfTime;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListener;

/**
 * Uploads a file to the CDN, kept for good or for a shelf time, and answers its download URL.
 */
public interface GPCCDNUploader {
    void upload(String filePath, GPCCDNUploaderListener listener);

    void upload(String filePath, GPCStorageShelfTime validity, GPCCDNUploaderListener listener);

    GPCStorageUpload prepare(String path);

    GPCStorageUpload prepare(String filePath, GPCStorageShelfTime validity);

    void perform(GPCStorageUpload param, GPCCDNUploaderListener listener);
}
