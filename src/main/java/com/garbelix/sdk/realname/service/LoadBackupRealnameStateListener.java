package com.garbelix.sdk.realname.service;

import com.garbelix.sdk.error.GPCException;

import app.realname.backup.RealNameVerificationResultBackup;

/**
 * Receives the cached real-name state; the backup is null when there is none.
 */
public interface LoadBackupRealnameStateListener {
    void onResult(GPCException exforReadCache, RealNameVerificationResultBackup resultCache);
}
