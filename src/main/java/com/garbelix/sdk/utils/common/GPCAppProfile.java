/*
 * Persists app-level timestamps in a local storage named "app_profile" and posts notifications on
 * first events. initialize records the creation time once and posts FIRST_START_UP on the run that
 * writes it. updateLastLoginTime writes the last login time through setFieldWithEvents, which
 * posts FIRST_LOGIN only when the field did not exist before. Both timestamps use the same
 * US-locale "yyyy-MM-dd HH:mm:ss" pattern so the getters can parse them back.
 */
package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * GPCAppProfile
 *
 *
 */
public class GPCAppProfile {
    private static final String TAG = "GPCAppProfile";

    /**
     * True only on the run whose initialize wrote created_at; false before initialize is called
     * and on every later run.
     */
    private boolean initializedJustNow;
    private LocalStorage storage;

    public GPCAppProfile(Context context) {
        storage = new LocalStorage(context, "app_profile");
    }

    private void initializeCreatedAtField() {
        if (!storage.keyExists("created_at")) {
            String created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            storage.writeString("created_at", created_at);
            initializedJustNow = true;
            // 第一次启动
            ModulesManager.notificationCenter().postNotification(new GPCNotification("FIRST_START_UP", this));
        } else {
            initializedJustNow = false;
        }
    }

    /**
     * Returns null when the stored string does not parse, so the pattern here must match the one
     * used when writing.
     */
    public Date getCreateAtTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(storage.readString("created_at"));
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public Date getLastLoginTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(storage.readString("last_logined_time"));
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public void initialize() {
        initializeCreatedAtField();
        LogUtils.i(TAG, "Finish initializing");
    }

    public boolean isInitializedJustNow() {
        return initializedJustNow;
    }

    /**
     * Reads the old value before overwriting it so onFieldUpdated receives both; the listener is
     * called synchronously after the write.
     */
    public void setFieldWithEvents(String field, String value, FieldListener listener) {
        if (storage.keyExists(field)) {
            String oldValue = storage.readString(field);
            storage.writeString(field, value);
            listener.onFieldUpdated(oldValue, value);
        } else {
            storage.writeString(field, value);
            listener.onFieldSet(value);
        }
    }

    public void updateLastLoginTime() {
        LogUtils.i(TAG, "The last start time is updated");
        setFieldWithEvents("last_logined_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), new FieldListener() {
            @Override
            public void onFieldSet(String value) {
                ModulesManager.notificationCenter().postNotification(new GPCNotification("FIRST_LOGIN", this));
            }

            @Override
            public void onFieldUpdated(String oldValue, String newValue) {
            }
        });
    }


    public interface FieldListener {
        void onFieldSet(String value);

        void onFieldUpdated(String oldVal, String newVal);
    }
}
