/*
 * Shows a guardian verification web page in a dialog. A caller sets GPCGuardianVerificationParams
 * and then calls showPanel. The panel opens in its loading state while the compat proxy fetches a
 * web SSO token, and once the token arrives the panel loads the params URL with the token and game
 * ID appended. The params listener hears onShow when the dialog appears and onClosed on every
 * dismissal, whether by back key, the web layout's close button or closePanel.
 * showGuardianVerificationPanel wraps the whole sequence with a fixed header color.
 */
package com.garbelix.sdk.norlaro.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

/**
 * GPC默认守护者认证，协议签署
 */
public class GPCGuardianVerification implements GuardianVerification {
	private static final String TAG = "GPCGuardianVerification";

	public GPCGuardianVerificationPanel panel;
	public GPCGuardianVerificationParams params;
	/**
	 * The default proxy supplies the SSO token, user ID and game ID;
	 * setGuardianVerificationCompatProxy replaces it and must be called before showPanel to take
	 * effect.
	 */
	public GPCGuardianVerificationCompatProxy compatProxy = new GPCGuardianVerificationDefaultCompatProxy();


	@Override
	public void closePanel() {
		// Does nothing if no panel was ever shown or the panel is already hidden.
		if (panel != null && panel.isShowing()) {
			panel.dismiss();
		}
	}

	@Override
	public void setGuardianVerificationCompatProxy(GPCGuardianVerificationCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}

	@Override
	public void setParams(GPCGuardianVerificationParams params) {
		this.params = params;
	}

	/**
	 * setParams must be called first, because both dialog listeners and showLoading read params.
	 * Each call builds a new panel and replaces the field, so closePanel only reaches the latest
	 * one.
	 */
	@Override
	public void showPanel(Context context) {
		panel = new GPCGuardianVerificationPanel(context);
		panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelable, so the back key dismisses the panel and triggers onClosed just as the close
		// button does.
		panel.setCancelable(true);

		panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				if (params.getListener() != null) {
					params.getListener().onClosed();
				}

			}
		});

		panel.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (params.getListener() != null){
					params.getListener().onShow();
				}
			}
		});

		// Shows the dialog before the token arrives, which also creates its web layout; the later
		// show call depends on that layout existing.
		panel.showLoading(params);

		compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
			@Override
			public void onComplete(GPCException exception, String webSSOToken) {
				// The page is loaded even when the token is empty; only a log line marks that
				// case.
				panel.hideLoading();
				if (TextUtils.isEmpty(webSSOToken)) {
					LogUtils.e(TAG, "gpc guardian verification token is null.");
				}
				panel.show(GPCConfigurationManager.sharedInstance().configuration(), webSSOToken, compatProxy.getUserId(),compatProxy.getGameId());
			}
		});

	}

	/**
	 * 显示一个 {@link GPCGuardianVerification} 面板
	 *
	 * @param context   上下文。
	 * @param url       家长认证URL。
	 * @param listener  面板显示与关闭的回调。
	 */
	public static void showGuardianVerificationPanel(Context context,
	                                                 String url,
	                                                 final GPCGuardianVerificationPanelListener listener) {

		GPCGuardianVerificationParams params = new GPCGuardianVerificationParams();
		params.setHeaderBackgroundColor("#EEEEEE");
		params.setUrl(url);
		params.setListener(listener);

		GPCGuardianVerification verification = new GPCGuardianVerification();

		verification.setParams(params);
		verification.showPanel(context);
	}

	/**
	 * 守护者认证的网页弹窗
	 */
	public static final class GPCGuardianVerificationPanel extends Dialog {
		private RelativeLayout contentLayout;
		private CommonWebViewLayout webViewLayout;

		private GPCGuardianVerificationParams params;

		/**
		 * Constructor of guardian verification panel
		 *
		 * @param context the owner activity
		 */
		public GPCGuardianVerificationPanel(Context context) {
			// Uses the platform base Theme rather than a dialog style. The context is cast to
			// Activity, so any other kind of context throws ClassCastException.
			super(context, android.R.style.Theme);
			setOwnerActivity((Activity) context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.gpc_a_misc_guardian_verification_panel);

			contentLayout = findViewById(R.id.rl_content);

			// The provider creates a new GPCUserAgentGenerator on every getUserAgent call and
			// always reports gpc as the JS name.
			webViewLayout = new CommonWebViewLayout(getContext(), new CommonWebViewLayout.WebViewProvider() {
				@Override
				public String getUserAgent() {
					return new GPCUserAgentGenerator().generate();
				}

				@Override
				public String getJsName() {
					return "gpc";
				}
			});
			contentLayout.addView(webViewLayout);

			webViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                }

                @Override
                public void closeButtonClickListener() {
                	// The close button dismisses the dialog, which fires the dismiss listener and
                	// so onClosed.
                	dismiss();
                }

            });

			// showLoading sets params before show() runs onCreate, so these optional styles can
			// apply; an empty color or a zero icon leaves the layout unchanged.
			if (params != null){
				if (!TextUtils.isEmpty(params.getHeaderBackgroundColor())){
					webViewLayout.setHeaderBackgroundColor(params.getHeaderBackgroundColor());
				}

				if (params.getBackBtnIcon() != 0){
					webViewLayout.setBackBtnIcon(params.getBackBtnIcon());
				}
			}

		}

		/**
		 * 显示对应的页面
		 */
		public void show(final GPCConfiguration configuration, String ssoToken, String userID, String gameId){

			HashMap<String, String> headers = new HashMap<>();
			// Builds the page address by appending a query: for example, url U, token T and game G
			// give U?sso_token=T&game_id=G. The headers map is empty.
			webViewLayout.loadUrl(params.getUrl()+"?sso_token="+ssoToken+"&game_id="+gameId, headers);
		}

		/**
		 * 显示加载中的界面
		 */
		public void showLoading(GPCGuardianVerificationParams params){
			// Stores params first, because show() creates the dialog on its first display and
			// onCreate reads them.
			this.params = params;
			show();
		}

		/**
		 * Hide loading状态界面
		 */
		public void hideLoading(){

		}

	}
}
