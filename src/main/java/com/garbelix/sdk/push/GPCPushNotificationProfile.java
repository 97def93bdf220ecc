/*
 * Stores the user, registration id, game and app version code in private shared preferences. They
 * live in the file named below, so they survive restarts. Of these values, only the registration
 * id has a reader in this class.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ids of the last successful push registration, kept across starts.
 */
public class GPCPushNotificationProfile {

    private static final String PREFERENCES = "gpc_push_notification_profile";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_VERSION_CODE = "version_code";

    private final SharedPreferences preferences;

    public GPCPushNotificationProfile(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String currentRegId() {
        // Returns null until a registration has been stored.
        return preferences.getString(KEY_REG_ID, null);
    }

    public void storePushNotificationInfos(String userId, String regId, String gameId, int versionCode) {
        // All four values go through one editor, so they are saved together. apply() writes to
        // disk in the background and does not report failure.
        preferences.edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_REG_ID, regId)
                .putString(KEY_GAME_ID, gameId)
                .putInt(KEY_VERSION_CODE, versionCode)
                .apply();
    }
}
