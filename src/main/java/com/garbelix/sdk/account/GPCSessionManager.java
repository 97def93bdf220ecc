/*
 * Keeps one session in memory. It is loaded from local storage the first time currentSession runs
 * with a context available, and written back each time setCurrentSession replaces it. Both methods
 * are synchronized on the singleton, so a load and a replace cannot interleave.
 */
package com.garbelix.sdk.account;

import android.content.Context;

import com.garbelix.sdk.utils.common.GPCAppProfile;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the SDK's current session and keeps it in local storage, so it survives a restart.
 */
public class GPCSessionManager {
    private static final String TAG = "GPCSessionManager";
    private static final String PROFILE = "gpc_session";
    private static final String KEY = "current_session";
    private static final GPCSessionManager instance = new GPCSessionManager();

    private GPCSession session;
    /**
     * Set once a load has been tried or a session has been set. This keeps a stored session from
     * overwriting one set in this run, and stops an unreadable value from being read again.
     */
    private boolean loaded;

    public static GPCSessionManager sharedInstance() {
        return instance;
    }

    /**
     * Null until a sign-in has given a session (here or in an earlier run).
     */
    public synchronized GPCSession currentSession() {
        // Without a context nothing is read and loaded stays false, so a later call tries again.
        if (!loaded && ModulesManager.getContext() != null) {
            loaded = true;
            String stored = storage(ModulesManager.getContext()).readString(KEY);
            try {
                // On unreadable JSON the error is logged and session stays null.
                session = stored == null ? null : GPCSession.fromJson(new JSONObject(stored));
            } catch (JSONException e) {
                LogUtils.e(TAG, "stored session unreadable", e);
            }
        }
        return session;
    }

    public synchronized void setCurrentSession(Context context, GPCSession session) {
        // Memory is updated before storage is written, so a storage failure is only logged and the
        // session still holds for this run; the last login time is updated either way.
        this.session = session;
        loaded = true;
        try {
            storage(context).writeString(KEY, session.toJson().toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, "session not stored", e);
        }
        new GPCAppProfile(context).updateLastLoginTime();
    }

    private static LocalStorage storage(Context context) {
        return new LocalStorage(context, PROFILE);
    }
}
