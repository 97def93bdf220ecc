/*
 * Hosts a WebView under a title bar with back and close buttons, and swaps the page for an error
 * panel with a reload button when loading fails or times out. Each load arms a 30-second timer on
 * a Handler, with this class as the Runnable; page-finished and error callbacks cancel it, and if
 * it fires, loading stops and the error panel appears. Page script drives the title bar through
 * JavaScriptHandler, whose listener posts each request onto this view. WebView events go to an
 * optional WebViewState, and a WebViewProvider supplies the user agent and the name under which
 * the bridge is exposed to script.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.sdk.R;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * 通用WebView布局
 */
public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener, Runnable {


    private String TAG = "CommonWebViewLayout";

    private WebView webView;
    private RelativeLayout layoutTitle;
    private RelativeLayout layoutWebView;
    private RelativeLayout layoutError;

    private ProgressBar progressBar;

    public ImageButton backBtn;
    public ImageButton closeBtn;
    private TextView titleTextView;
    private Button reloadBtn;
    /**
     * Bridge object exposed to page script; its listener, set in webViewInit, turns script
     * requests into title-bar changes.
     */
    private JavaScriptHandler javaScriptHandler;

    /**
     * The last requested URL and headers, kept so reLoad can repeat the load. Null headers mean
     * the last load used the one-argument loadUrl.
     */
    private String url;
    private Map<String, String> httpHeaders;

    /**
     * Handler on which this object is posted and removed as the load-timeout task.
     */
    private Handler taskHandler;

    /**
     * True while the error panel is shown. It feeds the back-button decision, so a failed page
     * with history still has no back button.
     */
    private boolean isWebError = false;

    private Context context;

    /**
     * Optional receiver of close requests and page events, set through setWebViewState.
     */
    private WebViewState webViewState;

    private WebViewProvider provider;

    public interface WebViewState {

        void closeButtonClickListener();

        void shouldOverrideUrlLoading(WebView webView, String url);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onPageFinished(WebView webView, String url);
    }

    /**
     * 按钮样式 白色图标
     */
    public static final String NAVBAR_BUTTON_STYLE_WHITE = "1";
    /**
     * 按钮样式 黑色图标
     */
    public static final String NAVBAR_BUTTON_STYLE_BLACK = "0";

    /**
     * initView must run before webViewInit, because the latter uses the WebView found in the
     * inflated layout. provider must be assigned first, because webViewInit reads the JS name and
     * user agent from it.
     */
    public CommonWebViewLayout(Context context, WebViewProvider provider) {
        super(context);
        this.context = context;
        this.provider = provider;
        initView(context);
        webViewInit(context);
        // The Handler is bound to the constructing thread's looper, so the timeout task runs
        // there.
        taskHandler = new Handler(Looper.myLooper());
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.gpc_a_common_webview, this);
        layoutTitle = findViewById(R.id.webview_rl_title);
        layoutWebView = findViewById(R.id.webview_content);
        layoutError = findViewById(R.id.webview_rl_error);

        webView = findViewById(R.id.webview_web);

        backBtn = findViewById(R.id.webview_btn_back);
        closeBtn = findViewById(R.id.webview_btn_close);
        titleTextView = findViewById(R.id.webview_title);

        progressBar = findViewById(R.id.webview_content_load_progress);

        reloadBtn = findViewById(R.id.webview_btn_reload);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        reloadBtn.setOnClickListener(this);

        // The back button starts hidden and is shown only once the progress or page-finished logic
        // finds history to go back to.
        backBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the content and error containers are swapped; the title bar stays visible, so the close
     * button remains usable on the error panel.
     */
    private void showErrorView() {
        isWebError = true;
        layoutWebView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        isWebError = false;
        layoutWebView.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    private void webViewInit(Context context) {

        javaScriptHandler = new JavaScriptHandler(context, webView);

        javaScriptHandler.setJavaScriptListener(new IJavaScriptOperationListener() {
            @Override
            public void onClose() {

                // Bridge methods are invoked by the WebView off the UI thread, so every listener
                // callback posts its work to this view before touching widgets.
                post(() -> {
                    if (webViewState != null) {
                        webViewState.closeButtonClickListener();
                    }
                });

            }

            @Override
            public void onSetNavBarBackGround(final String color) {

                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse. The catch logs it, so a bad page value leaves the old
                            // color instead of crashing.
                            setHeaderViewBackgroundColor(Color.parseColor(color));
                        }catch (Exception e){
                            LogUtils.e(TAG, "the color is illegal.error message is " + e.getMessage());
                        }

                    }
                });
            }

            @Override
            public void onSetTitle(String title) {
                post(() -> CommonWebViewLayout.this.setTitle(title));
            }

            @Override
            public void setNavBarBackButton(boolean isHidden) {

                post(() -> {
                    LogUtils.d(TAG, "JS setNavBarBackButton isHidden:" + isHidden);
                    setBackButtonHidden(isHidden);
                });
            }

            @Override
            public void setNavBarButtonStyle(String style) {

                post(() -> setWebViewNavBarButtonStyle(style));

            }

            @Override
            public void setNavBarCloseButton(boolean isHidden) {
                post(() -> {
                    LogUtils.d(TAG, "closeBtn setViewVisibility isHidden:" + isHidden);
                    // true makes the close button INVISIBLE and false makes it VISIBLE.
                    CommonWebViewLayout.this.setViewVisibility(closeBtn, isHidden);
                });
            }

            @Override
            public void setTitleColor(String titleColor) {

                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setWebViewTitleColor(Color.parseColor(titleColor));
                        }catch (Exception e){
                            LogUtils.e(TAG, "the color is illegal.error message is "+ e.getMessage());
                        }
                    }
                });

            }

            @Override
            public void showWebErrorPage() {

                post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorView();
                    }
                });

            }

        });

        WebSettings webSettings = webView.getSettings();
        //允许javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //允许dom storage api
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may not load http subresources. The setting exists from API 21, hence
            // the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 不保存登陆密码
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // Exposes the handler's @JavascriptInterface methods to page script as a global named by
        // the provider. The listener is already attached above, before any script can call in.
        webView.addJavascriptInterface(javaScriptHandler, provider.getJsName());

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The provider's string replaces the whole default user agent rather than extending it.
        webSettings.setUserAgentString(provider.getUserAgent());

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.d(TAG, "onConsoleMessage" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 hides the progress bar; any lower value shows it and updates it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                // On API 21 and above, the back button is re-evaluated once progress passes 70: it
                // is hidden when there is no history or the error panel is up. Example: progress
                // 80 with canGoBack false hides it. Older versions make the same check in
                // onPageFinished instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){

                    if (newProgress > 70) {
                        LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack()+" ;isWebError:"+isWebError);
                        setBackButtonHidden(!view.canGoBack() || isWebError);

                    }
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page cancels the pending timeout, so the timer cannot stop a page
                // that has already loaded.
                cancelStopLoadTask();
                LogUtils.i(TAG, "onPageFinished:" + url);
                LogUtils.i(TAG, "onPageFinished Title:" + view.getTitle());

                // Pre-21 counterpart of the back-button check made in onProgressChanged.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack()+" ;isWebError:"+isWebError);
                    setBackButtonHidden( !view.canGoBack() || isWebError);
                }

                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }

            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                cancelStopLoadTask();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Only a main-frame failure replaces the page, by loading about:blank and
                    // showing the error panel. Failed subresources are just logged and forwarded.
                    if (request.isForMainFrame()){
                        webView.loadUrl("about:blank");
                        showErrorView();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }

                if (webViewState != null) {
                    webViewState.onReceivedError(webView, request, error);
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors cancel the timeout but do not show the error panel; only the
                // listener hears about them.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                LogUtils.i(TAG, url);

                if (webViewState != null) {
                    webViewState.shouldOverrideUrlLoading(webView, url);
                }

                // Each navigation arms another timeout; all pending posts of this task stay queued
                // until a cancel removes them together.
                stopLoadIfNeedByTimeout();

                // The default returns false, so the WebView loads the URL itself and the listener
                // only observes it.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }



    public void cancelStopLoadTask() {
        try {
            // removeCallbacks(this) drops every pending post of this task, including several armed
            // by successive navigations.
            taskHandler.removeCallbacks(this);
        }catch (Exception e){
            LogUtils.e(TAG, "cancelStopLoadTask", e);
        }
    }

    public WebView getWebView() {
        return  webView;
    }

    /**
     * Stores the URL and headers for reLoad and shows the web container, hiding any error panel,
     * before loading. It then arms the timeout.
     */
    public void loadUrl(String url, Map<String, String> httpHeaders) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = httpHeaders;
        showWebView();
        webView.loadUrl(url, httpHeaders);
        stopLoadIfNeedByTimeout();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.webview_btn_back) {
            if (webView.canGoBack()) {
                LogUtils.w(TAG, "canGoBack");
                webView.goBack();
            }
        } else if (view.getId() == R.id.webview_btn_close) {
            // Closing is left entirely to the WebViewState listener; the layout does not remove or
            // hide itself.
            webViewState.closeButtonClickListener();
        } else if (view.getId() == R.id.webview_btn_reload) {
            reLoad();
        }
    }

    /**
     * Repeats the last load in its original form. After loadUrl(u, h) the headers are sent again;
     * after loadUrl(u) they are null, so the one-argument overload is used.
     */
    public void reLoad() {
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    @Override
    public void run() {
        try {
            webView.stopLoading();
            showErrorView();
        }catch (Exception e){
            LogUtils.e(TAG, "stopLoading", e);
        }
    }

    public void setBackBtnIcon(int icon) {
        backBtn.setImageResource(icon);
    }

    public void setBackButtonHidden(boolean hidden) {
        setViewVisibility(backBtn, hidden);
    }

    public void setCloseBtnIcon(int icon) {
        closeBtn.setImageResource(icon);
    }

    public void setHeaderBackgroundColor(String color) {
        // Unlike the script path, a parse failure here is not caught, so an invalid color string
        // throws to the caller.
        setHeaderViewBackgroundColor(Color.parseColor(color));
    }

    public void setHeaderViewBackgroundColor(int color) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: "+ color);
        layoutTitle.setBackgroundColor(color);
    }

    public void setTitle(String titleTxt) {
        if (titleTextView != null) {
            titleTextView.setText(titleTxt);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
     */
    public void setViewVisibility(View view, boolean isHidden) {
        LogUtils.d(TAG, "setViewVisibility isHidden:" + isHidden);

        if (isHidden) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setWebViewNavBarButtonStyle(String style) {
        // "0" selects the dark icons; any other value, null included, selects the normal ones.
        if (NAVBAR_BUTTON_STYLE_BLACK.equals(style)) {
            backBtn.setImageResource(R.drawable.gpc_a_icon_webview_back_dark);
            closeBtn.setImageResource(R.drawable.gpc_a_icon_webview_close_dark);
        } else {
            backBtn.setImageResource(R.drawable.gpc_a_icon_webview_back_normal);
            closeBtn.setImageResource(R.drawable.gpc_a_icon_webview_close_normal);
        }
    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    public void setWebViewTitleColor(int color) {
        titleTextView.setTextColor(color);
    }


    /**
     * 设置超时停止加载返回
     *
     */
    public void stopLoadIfNeedByTimeout() {
        try{
            // 30000 ms is 30 seconds. Any post still pending is not replaced but kept alongside
            // this one.
            taskHandler.postDelayed(this, 30000);
        }catch (Exception e){
            LogUtils.e(TAG, "stopLoadByTimeout", e);
        }
    }

    /**
     * Same steps as the two-argument overload, but it clears the stored headers so reLoad repeats
     * this form.
     */
    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = null;
        showWebView();
        webView.loadUrl(url);
        stopLoadIfNeedByTimeout();
    }

    /**
     * WebView配置提供者
     */
    public interface WebViewProvider {

        /**
         * ua
         */
        String getUserAgent();

        /**
         * js名称
         */
        String getJsName();

    }
}
