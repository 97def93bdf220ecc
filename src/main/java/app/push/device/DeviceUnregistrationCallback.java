/*
 * Adapts DeviceServiceImpl.GeneralResponseHandler to a DeviceUnregistrationListener in the same
 * way as the registration callback. Server, request and auth failures each become
 * onDeviceUnregistrationFinished with their own fixed code pair wrapping the original exception,
 * and a success passes a none exception.
 */
package app.push.device;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;

public class DeviceUnregistrationCallback extends DeviceServiceImpl.GeneralResponseHandler {

    public final DeviceServiceImpl deviceService;
    public final DeviceUnregistrationListener listener;

    public DeviceUnregistrationCallback(final DeviceServiceImpl deviceService, final DeviceUnregistrationListener listener) {
        // The qualified super call supplies the enclosing DeviceServiceImpl that the inner
        // GeneralResponseHandler requires; the same instance is also kept in deviceService.
        deviceService.super();
        this.deviceService = deviceService;
        this.listener = listener;
    }

    @Override
    public void onServerFailed(GPCException underlyingException) {
        listener.onDeviceUnregistrationFinished(GPCException.exception("211103", "20")
                .underlyingException(underlyingException));
    }

    @Override
    public void onRequestFailed(GPCException underlyingException) {
        listener.onDeviceUnregistrationFinished(GPCException.exception("211101", "10")
                .underlyingException(underlyingException));
    }

    @Override
    public void onAuthFailed(GPCException underlyingException) {
        listener.onDeviceUnregistrationFinished(GPCException.exception("211102", "32")
                .underlyingException(underlyingException));
    }

    @Override
    public void onSuccess() {
        listener.onDeviceUnregistrationFinished(GPCException.noneException());
    }
}
