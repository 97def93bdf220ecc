/*
 * Same callbacks as the CDN uploader listener, but success arrives through onSuceess with the
 * download URL.
 */
package com.garbelix.sdk.storage.service;

import com.garbelix.sdk.error.GPCException;

public interface UploadListener {
    void onStart();

    void onProgress(long currentByte, long totalByte);

    void onSuceess(String downloadURL);

    void onFailure(GPCException exception);
}
