/*
 * Holds the childhood part of a guardian verification: a label, page URL, status and value, plus
 * the GuardianVerification used to show the page. showGuardianVerificationPanel builds params from
 * the stored URL with a fixed header color and the caller's listener. It then hands them to that
 * verification, which opens the panel.
 */
package com.garbelix.sdk.norlaro.bean;

import android.content.Context;

import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationPanelListener;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationParams;
import com.garbelix.sdk.norlaro.auth.GuardianVerification;
import com.garbelix.util.LogUtils;

/**
 * 守护者认证，未成人的数据
 */

public class GPCGuardianVerificationChildhood {

    private static final String TAG = "GPCGuardianVerificationChildhood";

    /**
     * Values for status: unverified is 0 and verified is 1.
     */
    public static final int GPCGuardianVerificationStatusUnverified=0;

    public static final int GPCGuardianVerificationStatusVerified=1;

    private String label;
    private String url;
    private int status;
    private int value;
    /**
     * Must be set before showGuardianVerificationPanel is called, otherwise that call throws
     * NullPointerException.
     */
    private GuardianVerification guardianVerification;


    public GuardianVerification getGuardianVerification() {
        return guardianVerification;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public int getValue() {
        return value;
    }

    public void setGuardianVerification(GuardianVerification guardianVerification) {
        this.guardianVerification = guardianVerification;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 显示守护者认证面板
     * @param context 上下文
     * @param guardianVerificationPanelListener 面板显示与关闭的回调
     */
    public void showGuardianVerificationPanel(Context context, GPCGuardianVerificationPanelListener guardianVerificationPanelListener) {
        LogUtils.d(TAG, "showGuardianVerificationPanel :" + this.url);

        // Params are set before showPanel because the panel reads the URL and listener from them.
        GPCGuardianVerificationParams params = new GPCGuardianVerificationParams();
        params.setHeaderBackgroundColor("#EEEEEE");
        params.setUrl(this.url);
        params.setListener(guardianVerificationPanelListener);

        //设置参数
        guardianVerification.setParams(params);

        //显示守护者认证面板
        guardianVerification.showPanel(context);
    }

}
