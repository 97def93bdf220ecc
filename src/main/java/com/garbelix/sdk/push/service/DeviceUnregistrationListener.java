/*
 * The result of unregistering a push device, given as an error.
 */
package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

public interface DeviceUnregistrationListener {

    void onDeviceUnregistrationFinished(GPCException exception);
}
