/*
 * Runs Facebook's token-in-redirect OAuth login inside a WebView dialog. onCreate builds the
 * authorize URL from the server-zone configuration and loads it. The inner container watches each
 * navigation, and a URL starting with redirectUri ends the page flow: an error query parameter is
 * reported straight to the callback, otherwise the access token is read from the URL fragment.
 * loadUserId then calls the user-info endpoint on a pool thread and reads the "id" field. It
 * returns to the UI thread to dismiss the dialog and pass the result and auth data to the
 * callback.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.serverInfo.WmOAuthServerInfo;
import com.valdaria.weme.util.JSONUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacebookLoginDialog extends LoginDialog {
	private static final String TAG = "FacebookLoginDialog";
	
	private final String appId;
	private final String redirectUri;
	private final List<String> permissions;
	
	
	public FacebookLoginDialog(Activity owner, String appId, String redirectUri, List<String> permissions, WmOAuth.WmOAuthLoginCallback callback) {
		super(owner, callback);
		
		WmLog.d(TAG, "FacebookLoginDialog");
		setOwnerActivity(owner);
		this.appId = appId;
		this.redirectUri = redirectUri;
		this.permissions = permissions;
		// The container is not stored; its shouldOverrideUrlLoading below is what intercepts the
		// redirect back to redirectUri.
		new OAuthWebViewContainer(owner, webView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WmLog.d(TAG, "onCreate");
		requestLogin();
	}
	
	private void requestLogin() {
		// Email is always requested. Example: permissions ["public_profile", "user_friends"] gives
		// "scope=email,public_profile,user_friends", and null gives just "scope=email".
		String paramPermissions = "scope=email";
		if ( permissions != null) {
			for( final String item: permissions ) {
				paramPermissions += ("," + item);
			}
		}
		WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
		WmOAuthServerInfo serverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
		WmOAuthServerInfo.WmOauthProviderInfo facebookOAuthInfo = serverInfo.getFacebook();
		// The default URL already carries a query, so the parameters below are appended with "&";
		// a configured authorize URL must contain a "?" for the same reason.
		String oauthUrl = (facebookOAuthInfo != null) ? facebookOAuthInfo.getAuthorize_URL() : "https://www.facebook.com/dialog/oauth?display=touch";
		// response_type=token makes the provider put the token in the redirect URL's fragment,
		// which the container parses. Values are concatenated as given, without URL-encoding.
		String requestUrl = oauthUrl + "&client_id=" + appId
							+ "&redirect_uri=" + redirectUri + "&response_type=token&" + paramPermissions;
        webView.loadUrl(requestUrl);
	}
	
	private void loadUserId(final String accessToken) {
		// The network call runs on a pool thread; only the final dismiss and callback go back to
		// the UI thread.
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				String userId = null;
				String userInfoUrl = "https://graph.facebook.com/me";
				
				WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
				WmOAuthServerInfo serverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
				WmOAuthServerInfo.WmOauthProviderInfo facebookOAuthInfo = serverInfo.getFacebook();
				
				if( facebookOAuthInfo != null)
					userInfoUrl = facebookOAuthInfo.getUser_info_URL();
				
				// fields=id limits the profile response to the id; a configured user-info URL must
				// have no query of its own because "?" is appended here.
				userInfoUrl += "?fields=id&access_token=" + accessToken;
				
				WmError resultError;
				WmAuthData authData = null;
				
				// HTTP 통신을 한다.
				HttpManager.HttpResponseData response = HttpManager.requestGET(getContext(), userInfoUrl, null, HttpManager.HttpResponseType.STRING);
				
				WmLog.v(TAG, "Facebook me status code: " + response.getStatusCode());
				WmLog.v(TAG, "Facebook me content: " + response.getContent() );
				
				// A failed request maps to WM_ERR_AUTH_FAILURE, a successful one without an id to
				// WM_ERR_INVALID_SERVER_RESPONSE; only a found id produces auth data.
				if (response.isSuccess()) {
					// JSON String 에서 추출하기
					userId = (String)JSONUtil.jsonStringToMap((String) response.getContent()).get("id");
					WmLog.v(TAG, "Facebook me id: " + userId );
					if ( userId != null ) {
						resultError = WmError.getSuccessResult("OAuthLoginView");
						authData = WmAuthData.createFacebookAuthData(accessToken, userId);
					} else {
						resultError = WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);
					}
				} else {
					resultError =  WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
				}
				
				// Final copies so the UI-thread Runnable can capture them.
				final WmError result = resultError;
				final WmAuthData authResult = authData;
				
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed before the callback runs, so the callback sees
						// it closed.
						FacebookLoginDialog.this.dismiss();
						FacebookLoginDialog.this.callback.onLogin(result, authResult);
					}
				});
			}
		});
	}
	
	private class OAuthWebViewContainer extends WebViewContainer {

		public OAuthWebViewContainer(Activity owner, WebView webView) {
			super(owner, webView);
		}
		
		@Override
		protected boolean shouldOverrideUrlLoading(WebView view, String url) {
			WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);
			// Prefix match, because the provider appends its query or fragment to redirectUri.
			if( url.startsWith(redirectUri) ) {
				String accessToken = null;
				String expireTime = null;
				
				Uri uri = Uri.parse(url);
				String errorCode = uri.getQueryParameter("error");
				String errorMessage = uri.getQueryParameter("error_reason");
				
				// An "error" query parameter means the provider refused; without it the token is
				// expected in the fragment.
				if ( TextUtils.isEmpty(errorCode) ) {
					// success
					String fragment = uri.getFragment();
					WmLog.d(TAG, "fragment: " + fragment);
					
					Map<String, String> maps = new LinkedHashMap<String, String>();
					// A null fragment becomes "", whose single empty piece is skipped; any piece
					// not splitting into exactly two parts is dropped. Example:
					// "access_token=abc&expires=5183999" gives access_token "abc".
					for(String param: (fragment == null ? "" : fragment).split("&")) {
						String[] data = param.split("=");
						if( data.length != 2 ) continue;
						maps.put(data[0], data[1]);
					}
					accessToken = maps.get("access_token");
					expireTime = maps.get("expires");
					
					if( TextUtils.isEmpty(accessToken) ) {
						handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access token");
					}
					else {
						FacebookLoginDialog.this.loadUserId(accessToken);
					}
				} else {
					// failed
					FacebookLoginDialog.this.dismiss();
					// Only error_reason "user_denied", in any letter case, counts as a user
					// cancel; every other error is an authentication failure.
					if ( "user_denied".equalsIgnoreCase(errorMessage) ) {
						FacebookLoginDialog.this.callback.onLogin(WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_USER_CANCELED), null);
					} else {
						FacebookLoginDialog.this.callback.onLogin(WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE), null);
					}
				}
				// Returning true keeps the WebView from loading the redirect URL itself.
				return true;
			}
			// Any other URL is handled by the base container.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
	
}
