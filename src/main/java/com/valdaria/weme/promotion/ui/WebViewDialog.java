/*
 * Shows a web page in a fullscreen, translucent dialog with a top bar. The constructor inflates
 * the layout, attaches a WebViewContainer subclass to the WebView, wires the close button, and
 * sets or hides the title; onCreate loads the URL and sets the content view. The container
 * registers handlers for the weme LaunchApp and LaunchMarket actions, and each dismisses this
 * dialog before delegating to its base handler. Back first walks the WebView history and dismisses
 * only when there is nothing to go back to.
 */
package com.valdaria.weme.promotion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.ResourceUtil;
import com.valdaria.weme.web.WebViewContainer;
import com.valdaria.weme.web.protocol.LaunchAppHandler;
import com.valdaria.weme.web.protocol.LaunchMarketHandler;

class WebViewDialog extends Dialog
{
	private static final String TAG = "WebDialog";
	private final Activity activity;
	private final View mainView;
	private final String webUrl;
	private final WebView webView;

	protected WebViewDialog(Activity activity, String webUrl, boolean isShowTitle)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.webUrl = webUrl;

		mainView = ResourceUtil.getLayout(activity, "weme_platform_view_dialog");
		webView = (WebView) mainView.findViewWithTag("weme_platform_view_dialog_webview");
		
		// The container is not stored; constructing it is what registers the custom protocol
		// handlers on this WebView.
		new PlatformWebViewContainer(activity, webView);
	
		mainView.findViewWithTag("weme_platform_view_dialog_topbar_close_button").setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});

		// When false, only the title text view is hidden; the close button stays.
		if (isShowTitle)
		{
			// Default for zones outside the JP and US groups; with no core instance, the title
			// view keeps its layout text.
			String title = "위미게임";
			
			WmCore core = WmCore.getInstance();
			if (core != null )
			{
				WmCommonTypes.WmServerZone zone =  core.getConfiguration().getServerZone();
				
				if ( zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA ||
					 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL  ||
					 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA ||
					 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL 
						)
				{
					title = "weme\u30B2\u30FC\u30E0";
				}
				else if ( 	zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA ||
							zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL  ||
							zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA ||
							zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL 
						)
				{
					title = "WeMe Games";
				}
				((TextView) mainView.findViewWithTag("weme_platform_view_dialog_topbar_title_text"))
					.setText(title);
			}
		}
		else
		{
			((TextView) mainView.findViewWithTag("weme_platform_view_dialog_topbar_title_text")).setVisibility(View.GONE);
		}

		// Uses the platform dialog animation rather than a style looked up by name.
		this.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Loading starts in onCreate, just before the view becomes the dialog's content.
		webView.loadUrl(webUrl);
		this.setContentView(mainView);
	}

	@Override
	public void onBackPressed()
	{
		// Back steps through the page history first, so dismissal happens only from the first
		// page.
		if (webView.canGoBack())
			webView.goBack();
		else
			dismiss();
	}
	
	
	private class PlatformWebViewContainer extends WebViewContainer
	{
		public PlatformWebViewContainer(Activity activity, WebView webView)
		{
			super(activity, webView);
			
			// Handlers are keyed by the weme scheme plus an action name.
			webAppHandlerManager.setWebAppProtocolHandler("weme",
					"LaunchApp", new PlatformLaunchAppHandler());
			
			webAppHandlerManager.setWebAppProtocolHandler("weme", 
					"LaunchMarket", new PlatformLaunchMarketHandler());
		}
	}
	
	
	private class PlatformLaunchMarketHandler extends LaunchMarketHandler
	{
		@Override
		protected ResponseData handleInternal(WebView view, Uri uri)
		{
			// The dialog closes first, then the base handler performs the launch and builds the
			// response.
			WebViewDialog.this.dismiss();
			return super.handleInternal(view, uri);
		}
	}
	
	
	private class PlatformLaunchAppHandler extends LaunchAppHandler
	{
		@Override
		protected ResponseData handleInternal(WebView view, Uri uri)
		{
			// Same order as the market handler: dismiss, then delegate.
			WebViewDialog.this.dismiss();
			return super.handleInternal(view, uri);
		}
	}
	
}
