package com.garbelix.sdk.utils.common.webview;

/**
 * Receives the page's bridge calls from {@link JavaScriptHandler}; called on the bridge thread.
 */
public interface IJavaScriptOperationListener {

    void onClose();

    void onSetNavBarBackGround(String color);

    void onSetTitle(String title);

    void setNavBarBackButton(boolean isHidden);

    void setNavBarButtonStyle(String style);

    void setNavBarCloseButton(boolean isHidden);

    void setTitleColor(String titleColor);

    void showWebErrorPage();
}
