/*
 * Checks for the companion app and opens it, either at its store page or at a given screen through
 * a deep link. launchHome and launchGameHome return false when the app's URL scheme is not
 * handled, and otherwise pass a view id to launchApp, which builds the link from the core
 * configuration and the current session.
 */
package com.valdaria.weme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.StringUtil;

public class WmWemeApp {
	
	private static final String TAG = "WmWemeApp";
	
	private static final String WEME_APP_PACKAGE_NAME = "com.valdaria.weme";
	private static final String WEME_APP_URL_SCHEME = "weme://execute";
	
	private WmWemeApp() {
		
	}

	public static boolean isInstalled(final Context pContext) {
		return AppUtil.isInstalled(pContext, WEME_APP_URL_SCHEME);
	}
	
	public static void launchMarketApp(final Context pContext) {
		String url = "market://details?id=" + WEME_APP_PACKAGE_NAME; 
		AppUtil.launchViewer(pContext, url);
	}
	
	/**
	 * True only means the app is installed; launchApp returns without starting anything when no
	 * core instance exists.
	 */
	public static boolean launchHome(final Context pContext) {
		if (!isInstalled(pContext)) {
			return false;
		}
		
		launchApp(pContext, "home");
		return true;
	}
	
	public static boolean launchGameHome(final Context pContext) {
		if (!isInstalled(pContext)) {
			return false;
		}
		
		launchApp(pContext, "game.home");
		return true;
	}
	
	private static void launchApp(final Context pContext, final String pViewId) {
		WmCore core = WmCore.getInstance();
		if (core == null) {
			return;
		}
		
		String domain = core.getConfiguration().getDomain();
		int platformCode;
		if ("kakao".equalsIgnoreCase(domain)) {
			platformCode = 7;
		} else {
			// every domain other than kakao uses the weme platform code
			platformCode = 9;
		}
		
		String uri = "wemeui://" + pViewId + "?gameCode=" + core.getConfiguration().getGameCode()
				+ "&platformCode=" + platformCode;
		
		if (core.isAuthorized()) {
			String userId = AuthService.getUserId();
			if (userId != null) {
				uri += "&userId=" + userId;
			}
			String playerKey = core.getPlayerKey();
			if (playerKey != null) {
				uri += "&playerKey=" + playerKey;
			}
		}
		
		String encodeURIStr = StringUtil.getUrlEncodedString(uri);

		String urlScheme = WEME_APP_URL_SCHEME + "?uri=" + encodeURIStr;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlScheme));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK lets the activity start even when pContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		WmLog.d(TAG, "launch view: " + intent);
		pContext.startActivity(intent);
	}
}
