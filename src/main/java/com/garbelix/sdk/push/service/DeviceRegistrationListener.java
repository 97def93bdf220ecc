/*
 * The result of registering a device for push, given as an error.
 */
package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

public interface DeviceRegistrationListener {

    void onDeviceRegistrationFinished(GPCException exception);
}
