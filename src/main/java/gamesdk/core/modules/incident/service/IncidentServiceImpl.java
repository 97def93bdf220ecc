/*
 * Sends one incident to the backend and reports the saved incident's status and id to the caller's
 * listener. saveIncident turns six incident fields into text with String.valueOf, so a null field
 * goes out as "null". It attaches the post file when there is one and posts both. The callback
 * reports a transport failure as it came, a refused response through the response's own exception,
 * and a body or data that is not JSON as code 5001; each failure reports false with a null status
 * and id.
 */
package gamesdk.core.modules.incident.service;

import android.content.Context;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads an incident with its file as one multipart POST through the API gateway; the backend
 * answers the saved incident's status and id.
 */
public class IncidentServiceImpl implements IncidentService {
    private static final String TAG = "IncidentServiceImpl";

    private final Context context;

    /**
     * Fetched from ModulesManager once per instance, when it is constructed.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    public IncidentServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void saveIncident(GPCIncident incident, final GPCIncidentCollector.IncidentListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(incident.getUserId()));
        params.put("g_id", String.valueOf(incident.getGid()));
        params.put("device_mode", String.valueOf(incident.getDeviceMode()));
        params.put("device_id", String.valueOf(incident.getDeviceId()));
        params.put("game_version", String.valueOf(incident.getGameVersion()));
        params.put("device_platform", String.valueOf(incident.getDevicePlatform()));
        HashMap<String, File> files = new HashMap<>();
        if (incident.getPostFile() != null) {
            // Without a post file the files map stays empty and only the text fields are sent.
            files.put("file", incident.getPostFile());
        }
        serviceClient.postRequest("/incident/save", params, files, 0, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String responseString) {
                // A null exception, or one that did not occur, counts as a transport success.
                if (exception != null && exception.isOccurred()) {
                    LogUtils.e(TAG, "save incident failed: " + exception.getCode());
                    listener.onFinished(exception, false, null, null);
                    return;
                }
                try {
                    GPCGeneralResponse response = GPCGeneralResponse.generator(responseString);
                    if (!response.isSuccess()) {
                        listener.onFinished(response.createException(), false, null, null);
                        return;
                    }
                    // The data text must itself be a JSON object; otherwise the JSONException
                    // below answers 5001.
                    JSONObject data = new JSONObject(response.getData());
                    // optString gives an empty string for a missing status or id, so success never
                    // reports null for them.
                    listener.onFinished(GPCException.noneException(), true, data.optString("status"), data.optString("id"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onFinished(GPCException.exception("5001"), false, null, null);
                }
            }
        });
    }
}
