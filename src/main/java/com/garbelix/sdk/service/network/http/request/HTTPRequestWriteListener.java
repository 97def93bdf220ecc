package com.garbelix.sdk.service.network.http.request;

/**
 * Follows the upload of a request body.
 */
public interface HTTPRequestWriteListener {
    void onStart();

    void onProgress(long bytesTransferred, long totalByteCount);
}
