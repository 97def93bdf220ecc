package com.garbelix.sdk.realname.bean;

/**
 * Look of the real-name verification panel: a header colour such as "#EEEEEE" (null or empty
 * keeps the layout's) and a back button icon (0 keeps the layout's).
 */
public class GPCRealNameVerificationAppearance {

    private String headerBackgroundColor;
    private int backBtnIcon;

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }
}
