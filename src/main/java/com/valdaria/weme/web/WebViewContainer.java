package com.valdaria.weme.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.ui.DialogManager;
import com.valdaria.weme.web.protocol.AlertHandler;
import com.valdaria.weme.web.protocol.CheckAppInstalledHandler;
import com.valdaria.weme.web.protocol.CopyTextToClipboardHandler;
import com.valdaria.weme.web.protocol.LaunchAppHandler;
import com.valdaria.weme.web.protocol.LaunchMarketHandler;
import com.valdaria.weme.web.protocol.LogHandler;
import com.valdaria.weme.web.protocol.OpenBrowserHandler;
import com.valdaria.weme.web.protocol.ToastHandler;
import com.valdaria.weme.web.protocol.WebAppProtocolHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Attaches itself to a WebView as its WebViewClient and WebChromeClient. URL loads go through
 * {@link #shouldOverrideUrlLoading}, which subclasses override; by default it runs the web-app
 * protocol handlers for URLs such as "weme://Alert?message=...&amp;callback=fn" and loads their
 * "javascript:" answer back into the page.
 */
public class WebViewContainer {
	private static final String TAG = "WebViewContainer";

	private final Activity activity;
	private ValueCallback<Uri[]> filePathCallback;

	protected final WebAppHandlerManager webAppHandlerManager = new WebAppHandlerManager();

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewContainer(Activity activity, WebView webView) {
		this.activity = activity;

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return WebViewContainer.this.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				WebViewContainer.this.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				WebViewContainer.this.onHideCustomView();
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				DialogManager.showAlertDialogWithOkCancelButton(WebViewContainer.this.activity, null, message,
						null, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}, null, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}, result);
				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// The result comes back through WmCore.onActivityResult -> WmPlatformView.
				filePathCallback = callback;
				WebViewContainer.this.activity.startActivityForResult(params.createIntent(), WmPlatformView.REQUEST_CODE);
				return true;
			}
		});
	}

	/**
	 * True when the URL was handled here and the WebView must not load it.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return webAppHandlerManager.handle(view, url);
	}

	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		WmLog.d(TAG, "onShowCustomView");
	}

	public void onHideCustomView() {
		WmLog.d(TAG, "onHideCustomView");
	}

	/** Hands the file chooser's result to the page. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			filePathCallback = null;
		}
	}

	/**
	 * The web-app protocol handlers by scheme and name. The "weme" defaults are registered at
	 * construction; setWebAppProtocolHandler replaces or adds one.
	 */
	public static class WebAppHandlerManager {
		private final Map<String, WebAppProtocolHandler> handlers = new HashMap<String, WebAppProtocolHandler>();

		WebAppHandlerManager() {
			setWebAppProtocolHandler("weme", "Alert", new AlertHandler());
			setWebAppProtocolHandler("weme", "Log", new LogHandler());
			setWebAppProtocolHandler("weme", "Toast", new ToastHandler());
			setWebAppProtocolHandler("weme", "OpenBrowser", new OpenBrowserHandler());
			setWebAppProtocolHandler("weme", "CopyTextToClipboard", new CopyTextToClipboardHandler());
			setWebAppProtocolHandler("weme", "CheckAppInstalled", new CheckAppInstalledHandler());
			setWebAppProtocolHandler("weme", "LaunchApp", new LaunchAppHandler());
			setWebAppProtocolHandler("weme", "LaunchMarket", new LaunchMarketHandler());
		}

		public void setWebAppProtocolHandler(String scheme, String name, WebAppProtocolHandler handler) {
			synchronized (handlers) {
				handlers.put(key(scheme, name), handler);
			}
		}

		/**
		 * Runs the handler of the URL's scheme and host off the UI thread (a handler may wait for
		 * a dialog), then loads its answer into the WebView. False for a URL no handler takes.
		 */
		boolean handle(final WebView webView, String url) {
			final Uri uri = Uri.parse(url);
			final WebAppProtocolHandler handler;
			synchronized (handlers) {
				handler = handlers.get(key(uri.getScheme(), uri.getHost()));
			}
			if (handler == null) {
				return false;
			}
			WmLog.d(TAG, "handle: " + url);
			ThreadPoolManager.run(new Runnable() {
				@Override
				public void run() {
					final ResponseData response = handler.handle(webView, uri);
					if (response.getResponse() != null) {
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl((String) response.getResponse());
							}
						});
					}
				}
			});
			return true;
		}

		private static String key(String scheme, String name) {
			return String.valueOf(scheme).toLowerCase(Locale.US) + "://" + String.valueOf(name).toLowerCase(Locale.US);
		}
	}
}
