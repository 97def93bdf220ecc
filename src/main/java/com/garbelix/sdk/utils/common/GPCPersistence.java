package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.garbelix.util.LocalStorage;

/**
 * The SDK's own persisted values (e.g. the API gateway config).
 */
public class GPCPersistence extends LocalStorage {

    public GPCPersistence(Context context) {
        super(context, "gpc_persistence");
    }
}
