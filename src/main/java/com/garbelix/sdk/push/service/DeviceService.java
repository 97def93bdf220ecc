/*
 * Backend push calls for the device. Each call reports its result to a listener and returns
 * nothing.
 */
package com.garbelix.sdk.push.service;

import android.content.Context;

/**
 * Push device registration and message marking on the backend.
 */
public interface DeviceService {

    void markMessage(String messageId, String state, MessageMarkingListener listener);

    /**
     * The old register id goes along with the new one when the device registers again.
     */
    void registerDevice(Context context, String gameId, String deviceType, String registerId,
                        String oldRegisterId, String userId, String adId,
                        DeviceRegistrationListener listener);

    void unregisterDevice(String oldRegisterId, DeviceUnregistrationListener listener);
}
