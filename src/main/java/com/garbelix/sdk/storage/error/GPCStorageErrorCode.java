package com.garbelix.sdk.storage.error;

import com.garbelix.sdk.error.GPCException;

/**
 * Errors of the CDN upload: the failure of the service is kept as the underlying exception.
 */
public enum GPCStorageErrorCode {
    STORAGE_UPLOAD_EX("400201"),
    STORAGE_UPLOAD_SHELF_TIME_EX("400101");

    private final String code;

    GPCStorageErrorCode(String code) {
        this.code = code;
    }

    public GPCException generate(GPCException underlying) {
        return GPCException.exception(code).underlyingException(underlying);
    }
}
