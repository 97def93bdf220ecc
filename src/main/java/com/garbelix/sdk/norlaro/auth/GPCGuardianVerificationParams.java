/*
 * Carries the settings for one guardian verification panel: the page URL, an optional header color
 * and back icon, and the listener for show and close events. All members are plain getters and
 * setters, and nothing is checked here.
 */
package com.garbelix.sdk.norlaro.auth;

/**
 * 守护者认证所需要的参数
 */

public class GPCGuardianVerificationParams {

    /**
     * Zero means no custom back icon, because the panel only applies a non-zero resource.
     */
    private int backBtnIcon = 0;

    private String headerBackgroundColor;
    /**
     * May stay null, since the panel checks it before each callback.
     */
    private GPCGuardianVerificationPanelListener listener;
    private String url;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public GPCGuardianVerificationPanelListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public void setListener(GPCGuardianVerificationPanelListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
