/*
 * Adapts the generic response routing of DeviceServiceImpl.GeneralResponseHandler to a
 * DeviceRegistrationListener. Each outcome (server failure, request failure, auth failure or
 * success) becomes one call to onDeviceRegistrationFinished, and each failure is wrapped in its
 * own fixed code pair that carries the original exception.
 */
package app.push.device;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;

public class DeviceRegistrationCallback extends DeviceServiceImpl.GeneralResponseHandler {
    public final DeviceServiceImpl deviceService;
    public final DeviceRegistrationListener listener;

    public DeviceRegistrationCallback(final DeviceServiceImpl deviceService, final DeviceRegistrationListener listener) {
        // GeneralResponseHandler is an inner, non-static class, so its constructor needs an
        // enclosing DeviceServiceImpl instance, which this qualified super call supplies.
        deviceService.super();
        this.deviceService = deviceService;
        this.listener = listener;
    }

    @Override
    public void onServerFailed(GPCException underlyingException) {
        listener.onDeviceRegistrationFinished(GPCException.exception("211003", "20")
                .underlyingException(underlyingException));
    }

    @Override
    public void onRequestFailed(GPCException underlyingException) {
        listener.onDeviceRegistrationFinished(GPCException.exception("211001", "10")
                .underlyingException(underlyingException));
    }

    @Override
    public void onAuthFailed(GPCException underlyingException) {
        listener.onDeviceRegistrationFinished(GPCException.exception("211002", "32")
                .underlyingException(underlyingException));
    }

    @Override
    public void onSuccess() {
        listener.onDeviceRegistrationFinished(GPCException.noneException());
    }
}
