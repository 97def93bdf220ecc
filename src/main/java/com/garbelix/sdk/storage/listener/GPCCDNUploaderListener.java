/*
 * Callbacks of a CDN upload: start, byte progress, then the download URL or the GPCException.
 */
package com.garbelix.sdk.storage.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCCDNUploaderListener {
    void onStart();

    void onProgress(long currentByte, long totalByte);

    void onSuccess(String downloadURL);

    void onFailure(GPCException exception);
}
