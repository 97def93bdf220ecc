/*
 * The app state is read from the running processes. The mark goes out asynchronously, and its only
 * effect here is a log line.
 */
package com.garbelix.sdk.push;

import android.app.ActivityManager;
import android.content.Context;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.service.MessageMarkingListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import java.util.List;

/**
 * Reports to the backend that a push message reached the device, with the app state it found:
 * "1" while the game is in the foreground, "2" otherwise.
 */
public class GPCMessageMarker {

    private static final String TAG = "GPCMessageMarker";

    public static final String APP_STATE_FOREGROUND = "1";
    public static final String APP_STATE_BACKGROUND = "2";

    /**
     * Only a process whose name equals the package name counts, so only the app's main process can
     * make the state foreground. A process that is visible but not at IMPORTANCE_FOREGROUND gives
     * "2".
     */
    public static String getAPPState(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. In that case no process matches, and the method
        // falls through to the background state.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return APP_STATE_FOREGROUND;
                }
            }
        }
        return APP_STATE_BACKGROUND;
    }

    /**
     * The caller passes in the app state, for example the result of getAPPState. This method does
     * not look it up itself.
     */
    public static void onMessage(Context context, String messageId, String appState) {
        MiscFactory.getDeviceService().markMessage(messageId, appState, new MessageMarkingListener() {
            @Override
            public void onMessageMarkingFinished(GPCException exception) {
                LogUtils.d(TAG, "mark message " + messageId + ": " + exception.getCode());
            }
        });
    }
}
