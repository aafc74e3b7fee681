/*
 * Shows a full-screen translucent dialog whose WebView loads the device-change page, then turns
 * the page's redirect to the return URL into a single result for the caller. The constructor
 * inflates the layout, wires the close button and attaches the WebView container. onCreate sets
 * the margins and content view and then calls loadPage, which adds device and game parameters to
 * the URL. Closing, pressing back with no history, or reaching the return URL all go through
 * setResult, which dismisses the dialog on the UI thread and then invokes the callback if one was
 * given.
 */
package com.valdaria.weme.auth.device;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmDeviceAuth;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.DeviceUtil;
import com.valdaria.weme.util.DisplayUtil;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.ResourceUtil;
import com.valdaria.weme.util.StringUtil;
import com.valdaria.weme.util.TelephonyUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.util.LinkedHashMap;
import java.util.Map;

class DeviceChangeDialog extends Dialog {

	private final static String TAG = "DeviceAuthDialog";
	private final static String DOMAIN = "DeviceAuthDialog";
	/**
	 * Scheme URL passed to the page as returnurl; any navigation starting with it is intercepted
	 * rather than loaded, and its query carries the outcome.
	 */
	private final static String RETURN_URL = "weme://returnurl";
	private final Activity activity;
	private final View mainView;
	private final WebView webView;

	private final String deviceId;
	private final String deviceAuthUrl;
	private final WmDeviceAuth.WmDeviceChangeRequestCallback callback;

	DeviceChangeDialog(Activity activity, String deviceId, String deviceAuthUrl,
			WmDeviceAuth.WmDeviceChangeRequestCallback callback) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.deviceId = deviceId;
		this.deviceAuthUrl = deviceAuthUrl;
		this.callback = callback;

		this.mainView = ResourceUtil.getLayout(activity, "wemesdk_dialog");
		this.webView = (WebView) mainView.findViewWithTag("wemesdk_dialog_webview");

		View closeButton = mainView.findViewWithTag("wemesdk_dialog_topbar_close_button");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				handlerUserCanceled();
			}
		});

		this.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		// Not kept in a field; its shouldOverrideUrlLoading override below is where the return URL
		// is caught.
		new WebViewContainerImpl(activity, webView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int height = DisplayUtil.getDisplayHeight(this.activity);
		int width = DisplayUtil.getDisplayWidth(this.activity);
		WmLog.d(TAG, "View Size : " + width + "x" + height);

		LinearLayout mainLayout = (LinearLayout) mainView.findViewWithTag("wemesdk_dialog_view");
		LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
		// Margins are 3% of each display dimension, truncated to int: a 1080x1920 display gives 32
		// px left and right (32.4) and 57 px top and bottom (57.6).
		int horizontalMargin = (int) (width * 0.03);
		int verticalMargin = (int) (height * 0.03);
		WmLog.d(TAG, "View margin : " + horizontalMargin + "x" + verticalMargin);
		mainParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		mainLayout.setLayoutParams(mainParams);

		this.setContentView(mainView);

		// The page is requested only after the content view is set, once per onCreate.
		this.loadPage();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the web history and cancels only once no earlier page remains.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			handlerUserCanceled();
		}
	}

	private void handlerUserCanceled() {
		setResult(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_USER_CANCELED), null);
	}

	/**
	 * Every exit comes through here; the dialog is dismissed before the callback runs, both inside
	 * the same UI-thread runnable, and with a null callback the dialog is only dismissed.
	 */
	private void setResult(final WmError result, final WmAuthData authData) {
		WmLog.d(TAG, "setResult: " + result + " : " + authData);

		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceChangeDialog.this.dismiss();

				if (DeviceChangeDialog.this.callback != null) {
					DeviceChangeDialog.this.callback.onRequestDeviceChange(result, authData);
				}
			}
		});
	}

	private void loadPage() {
		String url = deviceAuthUrl;
		// LinkedHashMap keeps insertion order, so the query parameters appear in the order they
		// are put.
		Map<String, String> parameter = new LinkedHashMap<String, String>();
		parameter.put("game_id", WmCore.getInstance().getConfiguration().getGameCode());
		parameter.put("device_id", this.deviceId);
		WmAuthData authData = WmCore.getInstance().getAuthData();
		// device_seq is taken from the current auth data under key deviceSeq, and is null when
		// there is no auth data.
		parameter.put("device_seq", (authData == null ? null : authData.getAuthData("deviceSeq")));
		parameter.put("telcorp", TelephonyUtil.getNetworkOperatorName(activity));
		parameter.put("model", DeviceUtil.getDeviceModel());
		parameter.put("os", SdkManager.getOSName());
		parameter.put("osver", WmSystem.getOSVersion());
		parameter.put("country", LocaleUtil.getCountry(activity));
		parameter.put("returnurl", RETURN_URL);
		url = StringUtil.makeRequestUrl(url, parameter);

		WmLog.d(TAG, "loadPage: " + url);

		this.webView.loadUrl(url);
	}

	private class WebViewContainerImpl extends WebViewContainer {

		public WebViewContainerImpl(Activity context, WebView webView) {
			super(context, webView);
		}

		@Override
		protected boolean shouldOverrideUrlLoading(WebView view, String url) {
			WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);

			// Only URLs beginning with RETURN_URL are consumed; returning true keeps the WebView
			// from navigating to the scheme URL, while every other URL goes to the container's
			// default handling.
			if (url.startsWith(RETURN_URL)) {
				Uri uri = Uri.parse(url);
				String result = uri.getQueryParameter("result");
				// result must equal true ignoring case: result=TRUE passes, while result=1 or a
				// missing parameter ends with WM_ERR_AUTH_FAILURE carrying the full URL.
				if (Boolean.TRUE.toString().equalsIgnoreCase(result)) {
					// Stored auth data is cleared as soon as success is reported, before
					// device_seq is checked, so an empty device_seq still leaves it cleared.
					AuthService.clearPreferenceAuthData();
					String deviceSeq = uri.getQueryParameter("device_seq");
					WmLog.d(TAG, "deviceSeq: " + deviceSeq);
					String type = uri.getQueryParameter("type");
					WmLog.d(TAG, "type: " + type);

					if (TextUtils.isEmpty(deviceSeq)) {
						setResult(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, url), null);
					} else {
						// Success yields auth data of type device holding this dialog's deviceId
						// and the returned device_seq.
						WmAuthData authData = WmAuthData.createAuthData("device");
						authData.putAuthData("deviceId", deviceId);
						authData.putAuthData("deviceSeq", deviceSeq);
						setResult(WmError.getSuccessResult(DOMAIN), authData);
					}
				} else {
					setResult(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, url), null);
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

	}

}
