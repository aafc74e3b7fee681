/*
 * Runs Google's authorization-code OAuth login inside a WebView dialog, in three chained steps.
 * onCreate loads the authorize URL with a localhost redirect. The inner container catches the
 * first redirect, reads "code" from its query and passes it to requestAccessCodeWithCode. That
 * method POSTs the code with the client credentials on a pool thread, turns expires_in into an
 * absolute millisecond time and hands the tokens to loadUserId. loadUserId fetches the profile id
 * on another pool task and, on the UI thread, dismisses the dialog and calls the callback.
 * Provider errors and missing fields end the flow through the callback or handleError.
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
import com.valdaria.weme.auth.google.GoogleAuthService;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.serverInfo.WmOAuthServerInfo;
import com.valdaria.weme.util.JSONUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GooglePlusLoginDialog extends LoginDialog {
	private static final String TAG = "GooglePlugLoginDialog";
	
	private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	/**
	 * Sent both in the authorize URL and in the token exchange; in OAuth 2.0 the token request's
	 * redirect_uri must match the one used to obtain the code.
	 */
	private final String redirectUri = "http://localhost";
	
	final private String clientId;
	final private String clientSecret;
	final private List<String> scopes;
	
	public GooglePlusLoginDialog(Activity owner, String clientId, String clientSecret, List<String> scopes, WmOAuth.WmOAuthLoginCallback callback) {
		super(owner, callback);
		
		WmLog.d(TAG, "GooglePlusLoginDialog");
		setOwnerActivity(owner);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.scopes = scopes;
		new OAuthWebViewContainer(owner, webView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WmLog.d(TAG, "onCreate");
		requestLogin();
	}
	
	private void requestLogin() {
		// Scopes are space-separated and always include email and profile; example ["openid"]
		// gives "scope=email profile openid".
		String paramEtc = "scope=email profile";
		
		if(scopes != null && scopes.size() >= 0) {
			for(final String scope: scopes) {
				paramEtc += (" " + scope);
			}
		}
		
		WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
		WmOAuthServerInfo serverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
		WmOAuthServerInfo.WmOauthProviderInfo googleOAuthInfo = serverInfo.getGoogle();
		String oauthUrl = (googleOAuthInfo != null) ? googleOAuthInfo.getAuthorize_URL() : "https://accounts.google.com/o/oauth2/auth";
		// The query is started with "?", so a configured authorize URL must not carry its own
		// query.
		String requestUrl = oauthUrl
							 + "?client_id="    + clientId
							 + "&redirect_uri=" + redirectUri
							 + "&response_type=code"
							 + "&" + paramEtc;
		
		WmLog.v(TAG, "requestUrl: " + requestUrl);
		webView.loadUrl(requestUrl);
	}
	
	/**
	 * Takes the tokens from the code exchange; expires_in here is already the absolute millisecond
	 * string.
	 */
	private void loadUserId(final String accessToken, final String refresh_token, final String expires_in) {
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				String userId = null;
				String userInfoUrl = "https://www.googleapis.com/plus/v1/people/me";
				
				WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
				WmOAuthServerInfo serverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
				WmOAuthServerInfo.WmOauthProviderInfo googleOAuthInfo = serverInfo.getGoogle();
				
				if( googleOAuthInfo != null)
					userInfoUrl = googleOAuthInfo.getUser_info_URL();
				
				// Appended with "?", so a configured user-info URL must be query-free.
				userInfoUrl += "?access_token=" + accessToken;
				
				WmError resultError;
				WmAuthData authData = null;
				
				// HTTP 통신을 한다.
				HttpManager.HttpResponseData response = HttpManager.requestGET(getContext(), userInfoUrl, null, HttpManager.HttpResponseType.STRING);
				
				WmLog.v(TAG, "google me status code: " + response.getStatusCode());
				WmLog.v(TAG, "google me content: " + response.getContent() );
				
				// Non-success maps to WM_ERR_AUTH_FAILURE, success without "id" to
				// WM_ERR_INVALID_SERVER_RESPONSE; only an id yields auth data.
				if (response.isSuccess()) {
					// JSON String 에서 추출하기
					userId = (String)JSONUtil.jsonStringToMap((String) response.getContent()).get("id");
					WmLog.v(TAG, "google me id: " + userId );
					if ( userId != null ) {
						resultError = WmError.getSuccessResult("OAuthLoginView");
						// Besides the tokens and user id, the auth data also carries the client id
						// and secret.
						authData = WmAuthData.createGoogleAuthData(accessToken, refresh_token, expires_in, userId, clientId, clientSecret);
					} else {
						resultError = WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);
					}
				} else {
					resultError =  WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
				}
				
				final WmError result = resultError;
				final WmAuthData authResult = authData;
				
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismiss first, then report, as in the other result paths.
						GooglePlusLoginDialog.this.dismiss();
						GooglePlusLoginDialog.this.callback.onLogin(result, authResult);
					}
				});
			}
		});
		
	}
	
	private void requestAccessCodeWithCode(final String code) {
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				// Standard authorization_code grant form: code, client credentials, and the same
				// redirect URI as the authorize request.
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
				pairs.add(new BasicNameValuePair("code", code));
				pairs.add(new BasicNameValuePair("client_id", clientId));
				pairs.add(new BasicNameValuePair("client_secret", clientSecret));
				pairs.add(new BasicNameValuePair("redirect_uri", redirectUri));
				pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
				
				UrlEncodedFormEntity entity;
				try {
					// UrlEncodedFormEntity uses the library's default charset; if it cannot be
					// built, the flow ends with WM_ERR_AUTH_FAILURE on the UI thread and returns
					// before any request.
					entity = new UrlEncodedFormEntity(pairs);
				} catch (UnsupportedEncodingException e) {
					final WmError result = WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
					UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GooglePlusLoginDialog.this.dismiss();
							GooglePlusLoginDialog.this.callback.onLogin(result, null);
						}
					});
					return;
				}
				
				// The token endpoint comes from GoogleAuthService, not from a constant in this
				// class.
				String serverUrl = GoogleAuthService.getGoogleAccessTokenServerUrl();
				
				// exchange the authorization code at the access token server
				HttpManager.HttpResponseData response = HttpManager.requestPOST(getContext(), serverUrl, null, entity, HttpManager.HttpResponseType.STRING);
				WmLog.v(TAG, "google access token status code: " + response.getStatusCode());
				if ( response.isSuccess() ) {
					// JSON String 에서 추출하기
					String access_token = (String)JSONUtil.jsonStringToMap((String) response.getContent()).get("access_token");
					String refresh_token = (String)JSONUtil.jsonStringToMap((String) response.getContent()).get("refresh_token");
					String expires_in = ((Number)JSONUtil.jsonStringToMap((String) response.getContent()).get("expires_in")).toString();

					// expires_in is given in seconds; convert it to an absolute time in milliseconds.
					if(!TextUtils.isEmpty(expires_in)){
						long intExpires_in = Long.parseLong(expires_in);
						// Example: expires_in 3600 and a gate timestamp of 1,000,000 ms give
						// 3,600,000 + 1,000,000 = "4600000". The gate info time from WmCore is
						// used, not the device clock.
						expires_in = (intExpires_in * 1000) + WmCore.getInstance().getGateInfo().getTimestamp().getTime() + "";
					}
					
					// Checked in order, so only the first missing field is reported.
					if ( TextUtils.isEmpty(access_token)  ) {
						handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access_token");
					} else if ( TextUtils.isEmpty(refresh_token) ) {
						handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get refresh_token");
					} else if ( TextUtils.isEmpty(expires_in) ){
						handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get expires_in");
					} else {
						GooglePlusLoginDialog.this.loadUserId(access_token, refresh_token, expires_in);
					}
				} else {
					WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
					// A non-success token response ends the flow with WM_ERR_AUTH_FAILURE through
					// handleError.
					handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to auth");
				}
			} // end of run()
		});
	}
	
	private class OAuthWebViewContainer extends WebViewContainer {
		
		private boolean loadingProcess = false; // handle the redirect only once
		
		public OAuthWebViewContainer(Activity owner, WebView webView) {
			super(owner, webView);
		}
		
		@Override
		protected boolean shouldOverrideUrlLoading(WebView view, String url) {
			WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);
			if( url.startsWith(redirectUri) ) {
				// A repeat redirect is swallowed with true so the WebView doesn't load it and the
				// code isn't exchanged twice; the flag is never reset.
				if( loadingProcess ) {
					return true;
				}
				loadingProcess = true;
				String authCode = null;
				Uri uri = Uri.parse(url);
				String errorCode = uri.getQueryParameter("error");
				String errorMessage = uri.getQueryParameter("error_reason");
				
				// An "error" query parameter means the provider refused; otherwise the code is in
				// the redirect's query, not its fragment.
				if ( TextUtils.isEmpty(errorCode) ) {
					// success
					String query = uri.getQuery();
					WmLog.d(TAG, "fragment: " + query);
					
					Map<String, String> maps = new LinkedHashMap<String, String>();
					// Pieces that do not split into exactly two parts are dropped. Example:
					// "code=abc&scope=email" gives code "abc".
					for(String param: query.split("&")) {
						String[] data = param.split("=");
						if( data.length != 2 ) continue;
						maps.put(data[0], data[1]);
					}
					authCode = maps.get("code");
					
					if( TextUtils.isEmpty(authCode) ) {
						GooglePlusLoginDialog.this.handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get google code");
					}
					else {
						// exchange the authorization code for tokens
						GooglePlusLoginDialog.this.requestAccessCodeWithCode(authCode);
					}
				} else {
					// failed
					GooglePlusLoginDialog.this.dismiss();
					// Only error_reason "user_denied", in any letter case, becomes a user cancel;
					// anything else is an authentication failure.
					if ( "user_denied".equalsIgnoreCase(errorMessage) ) {
						GooglePlusLoginDialog.this.callback.onLogin(WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_USER_CANCELED), null);
					} else {
						GooglePlusLoginDialog.this.callback.onLogin(WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE), null);
					}
				}
				// The redirect to localhost is never loaded; true stops the WebView here.
				return true;
			}
			// Non-redirect URLs are left to the base container.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
}
