package app.device.headers;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;

import org.json.JSONObject;

/**
 * Reads the gateway's envelope of a payment request: the data object on success; otherwise the
 * request's error, the business error of the envelope, or 5001 for a body that is no envelope.
 */
public abstract class GatewayDataListener implements ILegacyServiceClient.GeneralRequestListener {

    public abstract void onFinished(GPCException exception, JSONObject data);

    @Override
    public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String responseString) {
        if (exception.isOccurred()) {
            onFinished(exception, null);
            return;
        }
        try {
            onFinished(GPCException.noneException(), data(responseString));
        } catch (GPCException e) {
            onFinished(e, null);
        }
    }

    public static JSONObject data(String responseString) throws GPCException {
        GPCGeneralResponse response;
        try {
            response = GPCGeneralResponse.generator(responseString);
        } catch (Exception e) {
            throw GPCException.exception("5001");
        }
        if (!response.isSuccess()) {
            throw response.createException();
        }
        try {
            return new JSONObject(response.getData());
        } catch (Exception e) {
            throw GPCException.exception("5001");
        }
    }
}
