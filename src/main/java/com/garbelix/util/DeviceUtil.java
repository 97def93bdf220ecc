/*
 * Reads app, locale and device facts from the platform on every call, with no caching. The two
 * version getters share packageInfo, which looks up this app's own package. When that lookup fails
 * they fall back to "" or 0.
 */
package com.garbelix.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is the older int field. A failed lookup gives 0.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package record.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    /**
     * The SIM's country, else the locale's; "" when neither is known, never null.
     */
    public static String getCountryCode(Context context) {
        // A null context or a missing telephony service goes straight to the locale fallback.
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // TextUtils.isEmpty covers both a null and an empty SIM country, so a device with no SIM
        // falls back to the default locale's country.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country;
    }

    public static String getLanguage(Context context) {
        // The context is not used; the language comes from the JVM's default locale.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device time zone's current offset from UTC in whole hours, e.g. 8 for UTC+8.
     */
    public static int getTimeZoneOffset() {
        // Passing the current instant means daylight saving is applied. Integer division truncates
        // toward zero, so UTC+5:30 (19800000 ms) gives 5 and UTC-3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as notifications disabled.
        return nm != null && nm.areNotificationsEnabled();
    }
}
