/*
 * Builds the headers for an HTTP request from device identifiers. Three IDs are collected into a
 * map and flattened into one "x-gpc-device" value that starts with "OS=Android". The static
 * headers of the string content cache interceptor are then added to the result.
 */
package app.device.headers;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

public class DeviceInfoHeaderDelegate implements HTTPRequestHeadersDelegate {

    public static final String TAG = "GPCDeviceInfoHeaderDelegate";


    @Override
    public HashMap<String, String> getHeaders() {

        HashMap<String, String> deviceInfo = new HashMap<>();
        String ADIDData = GPCIdsManager.sharedInstance().getADID();
        LogUtils.d(TAG, "gid:" + ADIDData);
        deviceInfo.put("adid", ADIDData);

        String UIID = GPCIdsManager.sharedInstance().getUIID();
        deviceInfo.put("UIID", UIID);

        String UDID = ModulesManager.dataCenterModule().getGuestDeviceId();
        deviceInfo.put("UDID", UDID);

        HashMap<String, String> headers = new HashMap<>();
        String deviceField = toDeviceField(deviceInfo);
        headers.put("x-gpc-device", deviceField);
        // Added after the device field, so an "x-gpc-device" entry in HEADERS would replace the
        // value built above.
        headers.putAll(GPCStringContentCacheInterceptor.HEADERS);

        return headers;
    }


    // Joins the entries as "OS=Android&key=value&..."
    private String toDeviceField(HashMap<String, String> deviceInfo) {
        String deviceField = "OS=Android";
        // HashMap iteration order is unspecified, so the pairs may come out as, e.g.,
        // "OS=Android&UDID=u&adid=a&UIID=i".
        for (String key : deviceInfo.keySet()) {
            // A null ID is written as the text "null" by string concatenation.
            deviceField = deviceField + "&" + key + "=" + deviceInfo.get(key);
        }
        return deviceField;
    }
}
