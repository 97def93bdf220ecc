/*
 * Bridges page script and native code for the common WebView. Methods marked @JavascriptInterface
 * can be called from script: most log and hand the request to the IJavaScriptOperationListener,
 * while openNativeWeb, sendMail and share call utility classes directly. The unannotated methods
 * work the other way, running page functions through javascript: URLs. The listener must be set
 * before script calls any delegating method, since those methods dereference it without a check.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.util.LogUtils;

public class JavaScriptHandler {
    private Context context;
    private WebView webView;

    public String methodName() {
        return "gpc";
    }

    private String TAG = "JavaScriptHandler";
    private IJavaScriptOperationListener javaScriptListener;

    public JavaScriptHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void clearChatList() {
        // Runs script in the current page by loading a javascript: URL. Like any WebView call, it
        // belongs on the UI thread.
        this.webView.loadUrl("javascript:chatList.clear()");
    }

    @JavascriptInterface
    public void closeView() {
        LogUtils.i(TAG, "closeView(Javascript)");
        // Runs on the WebView's bridge thread; moving to the UI thread is the listener's job, and
        // the layout's listener posts each call.
        javaScriptListener.onClose();
    }

    public void goBack() {
        this.webView.loadUrl("javascript:localHistory.goBack()");
    }

    public void onClose() {
        this.webView.loadUrl("javascript:onClose()");
    }


    @JavascriptInterface
    public void openNativeWeb(String url) {
        LogUtils.i(TAG, "web(Javascript) url:" + url);
        // Only the URL is handed on; opening it is up to WebViewUtils.showURL.
        WebViewUtils.showURL(context, url);
    }


    @JavascriptInterface
    public void sendMail(String title, String to, String content, String extra) {
        LogUtils.i(TAG, "sendMail(Javascript) ");
        // The extra argument is accepted from script but not passed to EmailUtils.
        EmailUtils.sendEmailWithAllApps(context, title, to, content);
    }

    public void setJavaScriptListener(IJavaScriptOperationListener javaScriptListener) {
        this.javaScriptListener = javaScriptListener;
    }


    @JavascriptInterface
    public void setNavBarBackButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarBackButton(Javascript) " + isHidden);
        javaScriptListener.setNavBarBackButton(isHidden);
    }

    @JavascriptInterface
    public void setNavBarBackGround(String colorStr) {
        LogUtils.i(TAG, "setNavBarBackGround:" + colorStr);
        // The color string is forwarded unparsed; the listener parses it and handles invalid
        // values.
        javaScriptListener.onSetNavBarBackGround(colorStr);
    }

    @JavascriptInterface
    public void setNavBarButtonStyle(String style) {
        LogUtils.i(TAG, "setNavBarButtonStyle: " + style);
        javaScriptListener.setNavBarButtonStyle(style);
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarCloseButton(Javascript)");
        javaScriptListener.setNavBarCloseButton(isHidden);
    }


    @JavascriptInterface
    public void setTitle(String title) {
        LogUtils.i(TAG, "setTitle(Javascript)" + title);
        javaScriptListener.onSetTitle(title);
    }

    @JavascriptInterface
    public void setTitleColor(String color) {
        LogUtils.i(TAG, "setTitleColor:" + color);
        javaScriptListener.setTitleColor(color);
    }


    @JavascriptInterface
    public void share(String title, String content, String imageURL, String extra) {
        LogUtils.i(TAG, "share(Javascript)");
        // As with sendMail, extra is accepted but not passed on.
        ShareUtils.share(context, title, content, imageURL);
    }

    @JavascriptInterface
    public void showWebErrorPage() {
        LogUtils.i(TAG, "showWebErrorPage");
        javaScriptListener.showWebErrorPage();
    }


}
