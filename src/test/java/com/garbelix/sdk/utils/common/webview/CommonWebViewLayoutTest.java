/*
 * Builds a CommonWebViewLayout in a Robolectric activity, with a provider that supplies the user
 * agent and the JavaScript interface name. It checks what a page can drive through the
 * JavaScriptHandler registered under "gpc": title text and colours, button visibility and style,
 * closing, the error page, and starting browser, mail and share activities. Tests idle the main
 * looper after bridge calls before reading views. The load timeout, the progress bar, the back
 * button and the reload from the error page are driven through the shadow WebView's clients and
 * through main looper time.
 */
package com.garbelix.sdk.utils.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewLayoutTest {
    private static final String PAGE = "https://pages.example/page";

    private Activity activity;
    private CommonWebViewLayout layout;
    private ShadowWebView web;
    private JavaScriptHandler bridge;
    /**
     * Counts closeButtonClickListener calls. Both the closeView bridge call and a click on
     * closeBtn must each add one.
     */
    private int closes;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider's values show up as the WebView's user agent and as the name that setUp
        // later uses to fetch the bridge.
        layout = new CommonWebViewLayout(activity, new CommonWebViewLayout.WebViewProvider() {
            @Override
            public String getUserAgent() {
                return "test-agent";
            }

            @Override
            public String getJsName() {
                return "gpc";
            }
        });
        activity.setContentView(layout);
        // Only the close callback records anything. The other callbacks stay empty because the
        // tests read views and shadows instead.
        layout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void closeButtonClickListener() {
                closes++;
            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
            }
        });
        // The bridge is fetched from the shadow's registered JavaScript interfaces by the
        // provider's name. If anything other than a JavaScriptHandler is registered there, the
        // cast fails setUp.
        web = shadowOf(layout.getWebView());
        bridge = (JavaScriptHandler) web.getJavascriptInterface("gpc");
    }

    /**
     * Runs the tasks queued on the main looper. The tests call this after bridge calls, before
     * they read views.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the ImageButton's drawable was created from, read through its
     * shadow. This shows which icon the chosen button style applied.
     */
    private int icon(int id) {
        return shadowOf(((android.widget.ImageButton) layout.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pageCallsDriveTheTitleBarAndClose() {
        layout.loadUrl(PAGE);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals("test-agent", layout.getWebView().getSettings().getUserAgentString());

        bridge.setTitle("Guardian");
        bridge.setTitleColor("#FF0000");
        // An unparsable colour after a valid one leaves the title red, as the assertion below
        // expects.
        bridge.setTitleColor("not a colour");
        bridge.setNavBarBackGround("#00FF00");
        bridge.setNavBarCloseButton(true);
        bridge.setNavBarBackButton(false);
        // The white style gives the normal icons. The black style set later switches the back
        // button to the dark icon.
        bridge.setNavBarButtonStyle(CommonWebViewLayout.NAVBAR_BUTTON_STYLE_WHITE);
        idle();

        TextView title = layout.findViewById(R.id.webview_title);
        assertEquals("Guardian", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) layout.findViewById(R.id.webview_rl_title).getBackground()).getColor());
        // As asserted, setNavBarCloseButton(true) leaves the close button INVISIBLE, and
        // setNavBarBackButton(false) leaves the back button VISIBLE.
        assertEquals(View.INVISIBLE, layout.closeBtn.getVisibility());
        assertEquals(View.VISIBLE, layout.backBtn.getVisibility());
        assertEquals(R.drawable.gpc_a_icon_webview_back_normal, icon(R.id.webview_btn_back));
        assertEquals(R.drawable.gpc_a_icon_webview_close_normal, icon(R.id.webview_btn_close));

        bridge.setNavBarButtonStyle(CommonWebViewLayout.NAVBAR_BUTTON_STYLE_BLACK);
        idle();
        assertEquals(R.drawable.gpc_a_icon_webview_back_dark, icon(R.id.webview_btn_back));

        // closeView reaches the close callback only after an idle, while the direct click below
        // counts at once.
        bridge.closeView();
        idle();
        assertEquals(1, closes);
        layout.closeBtn.performClick();
        assertEquals(2, closes);
    }

    @Test
    public void securePagesLoadNoPlainHttpResources() {
        // Mixed content stays blocked, so an https page cannot load plain http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, layout.getWebView().getSettings().getMixedContentMode());
    }

    @Test
    public void errorPageReloadsWithTheSameHeaders() {
        // The headers given with the URL are kept for the reload button.
        layout.loadUrl(PAGE, Collections.singletonMap("X-Test", "1"));
        bridge.showWebErrorPage();
        idle();
        assertEquals(View.VISIBLE, layout.findViewById(R.id.webview_rl_error).getVisibility());
        assertEquals(View.GONE, layout.findViewById(R.id.webview_content).getVisibility());

        // Another URL is loaded first, which shows that reload goes back to PAGE with its headers
        // rather than to the WebView's current URL.
        layout.getWebView().loadUrl("about:blank");
        layout.findViewById(R.id.webview_btn_reload).performClick();
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("X-Test"));
        // The reload click alone hides the error view and shows the content again, with no idle
        // needed.
        assertEquals(View.GONE, layout.findViewById(R.id.webview_rl_error).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.webview_content).getVisibility());
    }

    @Test
    public void loadTimesOutAfterThirtySecondsUnlessThePageFinishes() {
        layout.loadUrl(PAGE);
        // Finishing the page before the timeout stops it: 31 seconds later the error page is still
        // hidden.
        web.getWebViewClient().onPageFinished(layout.getWebView(), PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, layout.findViewById(R.id.webview_rl_error).getVisibility());

        // Without onPageFinished, the error page is hidden at 29 s and shown by 31 s.
        layout.loadUrl(PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, layout.findViewById(R.id.webview_rl_error).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.webview_rl_error).getVisibility());
    }

    @Test
    public void progressShowsTheBarAndTheBackButtonFollowsHistory() {
        View bar = layout.findViewById(R.id.webview_content_load_progress);
        // A progress below 100 shows the bar. At 100 the bar is hidden, and the back button
        // follows canGoBack, which is false at first.
        web.getWebChromeClient().onProgressChanged(layout.getWebView(), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(layout.getWebView(), 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.INVISIBLE, layout.backBtn.getVisibility());

        // Once history exists, the next report of 100 shows the back button, and clicking it calls
        // goBack exactly once.
        web.setCanGoBack(true);
        web.getWebChromeClient().onProgressChanged(layout.getWebView(), 100);
        assertEquals(View.VISIBLE, layout.backBtn.getVisibility());
        layout.backBtn.performClick();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void pageOpensBrowserMailAndShare() {
        // openNativeWeb starts an ACTION_VIEW activity for the given URL instead of loading the
        // URL in the WebView.
        bridge.openNativeWeb("https://pages.example/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pages.example/help", browser.getDataString());

        // Mail and share each start an intent whose EXTRA_INTENT holds the real one. For mail,
        // that intent has a mailto URI for the recipient and carries the subject and body.
        bridge.sendMail("Help", "support@example.com", "Hello", "");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        bridge.share("Title", "Look", "https://pages.example/a.png", "");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://pages.example/a.png"));
    }
}
