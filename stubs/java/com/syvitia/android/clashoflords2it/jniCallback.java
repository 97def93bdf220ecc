// Stand-in for the native game engine's JNI side (the engine itself is not part of this project):
// each call is logged with its arguments through android.util.Log, tag "jniCallback".
package com.syvitia.android.clashoflords2it;

import android.util.Log;

public class jniCallback {
    public static final String TAG = "jniCallback";

    /**
     * Builds one log line as the method name with its arguments in parentheses, comma-separated;
     * for example, addAccountBindInfo(2, null) logs "addAccountBindInfo(2, null)", and a method
     * without arguments logs "clearBindInfo()".
     */
    private static void call(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    public void adsNewVideoLoadedType(int nAdmobId, int nLoadType) {
        call("adsNewVideoLoadedType", nAdmobId, nLoadType);
    }

    public void adsVideoRewarded(int nType) {
        call("adsVideoRewarded", nType);
    }

    public void iggAccountLoginCallback(boolean success, String accessKey, String userId) {
        call("iggAccountLoginCallback", success, accessKey, userId);
    }

    public void onConfirmLoginIGGAccount(String iggId) {
        call("onConfirmLoginIGGAccount", iggId);
    }

    public void onConfirmCreateAndLoginIGGAccount() {
        call("onConfirmCreateAndLoginIGGAccount");
    }

    public void iggAccountBingCallback(boolean success) {
        call("iggAccountBingCallback", success);
    }

    public void clearBindInfo() {
        call("clearBindInfo");
    }

    public void addAccountBindInfo(int type, String info) {
        call("addAccountBindInfo", type, info);
    }
}
