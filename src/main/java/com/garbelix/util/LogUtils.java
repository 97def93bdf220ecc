/*
 * Static facade over JLogUtils that routes tagged verbose, debug, info, warning and error calls,
 * each gated by the shared sEnable flag, so a single setEnabel(false) silences them all. init sets
 * the anchor tag, initializes JLogUtils with a context and turns debug mode off.
 * loadDefaultLogAdapters then installs the library defaults plus a GPCQALogAdapter, unless
 * setShadowIsLoadDefaultLogAdapters(false) was called first. logFlow, logAccount, logPay and
 * logHTTP send info lines under fixed category tags.
 */
package com.garbelix.util;

import android.content.Context;

import com.garbelix.sdk.GPCSDKFundamental;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogAdapter;
import com.garbelix.util.log.adapter.GPCQALogAdapter;
import com.garbelix.util.log.format.GPCQALogFormat;

public class LogUtils {
    public static final String MODULE_APPCONF = "AppConf";
    private static Context context;
    /**
     * Read only by loadDefaultLogAdapters, so it has to be set before that call to have any
     * effect.
     */
    public static boolean sIsLoadDefaultLogAdapters = true;
    /**
     * Public and mutable; every logging entry point returns early while it is false.
     */
    public static boolean sEnable = true;

    public static void logFlow(final String title, final String message) {

        if (!sEnable) {
            return;
        }

        // With title "Login" and message "ok", this logs "[Login] ok" under tag _Flow_.
        i("_Flow_", String.format("[%s] %s", title, message));
    }

    public static void logAccount(String message) {
        i("_ACCOUNT_", message);
    }

    public static void logPay(String message) {
        i("_PAY_", message);
    }

    public static void logHTTP(String message) {
        i("_HTTP_", message);
    }

    public static void setEnabel (boolean enabel) {
        sEnable = enabel;
    }

    @Deprecated
    public static boolean isDebugMode() {
        return GPCSDKFundamental.isDebugMode();
    }


    @Deprecated
    public static void setDebugMode(boolean isDebugMode) {
        GPCSDKFundamental.setDebugMode(isDebugMode);
    }

    public static void setShadowIsLoadDefaultLogAdapters(boolean isLoadDefaultLogAdapters) {
        sIsLoadDefaultLogAdapters = isLoadDefaultLogAdapters;
    }

    public static void init(Context context) {
        JLogUtils.ANCHOR = "GPC";
        JLogUtils.init(context);
        // Debug mode is reset to false on every init, so a setDebugMode(true) made before init is
        // overwritten.
        setDebugMode(false);
    }

    public static void clearLogAdapters() {
        JLogUtils.clearLogAdapters();
    }

    public static void addLogAdapter(JLogAdapter logAdapter) {
        JLogUtils.addLogAdapter(logAdapter);
    }

    public static void loadDefaultLogAdapters() {
        if (!sIsLoadDefaultLogAdapters) {
            return;
        }
        JLogUtils.loadDefaultLogAdapters();
        // The QA adapter is added after whatever adapters the library defaults install.
        JLogUtils.addLogAdapter(new GPCQALogAdapter(new GPCQALogFormat()));
    }

    public static void v(String tag, String msg) {
        if (!sEnable) {
            return;
        }

        JLogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!sEnable) {
            return;
        }

        JLogUtils.d(tag, msg);
    }

    public static void d(String msg) {
        if (!sEnable) {
            return;
        }

        // Logs under an empty tag.
        d("", msg);
    }

    public static void i(String tag, String msg) {
        if (!sEnable) {
            return;
        }

        JLogUtils.i(tag, msg);
    }
    public static void i(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }

        JLogUtils.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (!sEnable) {
            return;
        }

        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }

        JLogUtils.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        // There is no sEnable check here; the three-argument overload makes it.
        e(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }

        JLogUtils.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }

        JLogUtils.e(tag, msg, tr);
    }

    public static void e(String tag, GPCException e) {
        if (!sEnable) {
            return;
        }

        // A null exception, or one whose isNone() is true, logs nothing.
        if ((e == null) || e.isNone()) {
            return;
        }

        // The message is a fixed prefix plus the exception's toString, and the throwable argument
        // is null, so no stack trace is passed on.
        e(tag, "occurs Exception:" + e.toString(), null);
    }
}
