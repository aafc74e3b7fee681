/*
 * Decides when a stored Yahoo Japan access token is stale and refreshes it over HTTP.
 * isNeedRefreshToken compares the stored expires_in value, an absolute time in milliseconds,
 * against the gate timestamp plus a 30-second margin. requestRefreshToken posts the client id,
 * refresh token and grant type as a form to the URL from getYahooJapanAccessTokenServerUrl. On
 * success it writes the new access token and an absolute expiry back into the same WmAuthData,
 * which is the value isNeedRefreshToken reads later.
 */
package com.valdaria.weme.auth.yahoo.japan;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.serverInfo.WmOAuthServerInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class YahooJapanAuthService {
	private static final String TAG = "YahoojpAuthService";
	private static final String DOMAIN = "YahoojpAuth";
	
	/**
	 * Returns true when the token is expired or expires within 30 seconds, and also when
	 * expires_in is missing or unparseable, because the exception is caught and treated as
	 * expired. Example: tokenTime 1,000,000 and gate time 975,000 give 1,005,000, so the result is
	 * true; gate time 960,000 gives 990,000, so the result is false.
	 */
	public static boolean isNeedRefreshToken(WmAuthData authData){
		String expiresIn = authData.getAuthData(ParameterKey.EXPIRES_IN);
		try{
			long tokenTime = Long.parseLong(expiresIn);
			long currentTime = WmCore.getInstance().getGateInfo().getTimestamp().getTime();
			
			currentTime = currentTime + 30 * 1000; //grace time in 30sec
			
			WmLog.d(TAG, "expires_in:" + expiresIn);
			WmLog.d(TAG,"gate_time:"+currentTime);
			
			if (tokenTime < (currentTime)) {// token is expired
				WmLog.d(TAG, "token is expired: "+tokenTime+" : "+currentTime);
				return true;
			}
			WmLog.d(TAG, "token is NOT expired");
			return false;
		}catch(Exception e){
			WmLog.e(TAG, e.toString(),e);
			return true;
		}
	}
	/**
	 * Yahoo japan get access token server url
	 * 
	 */
	public static String getYahooJapanAccessTokenServerUrl() {
		WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();
		// Uses the token URL configured for the current server zone, and falls back to the fixed
		// endpoint only when that zone has no Yahoo Japan entry.
		WmOAuthServerInfo.WmOauthProviderInfo info = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), zone).getYahooJP();
		if (info == null)
			return "https://auth.login.yahoo.co.jp/yconnect/v1/token";

		return info.getAccess_token_URL();
	}
	
	/**
	 * Refresh yahoo japan token.
	 * 
	 * @param context android context
	 * @param authData Auth data
	 * */
	public static ResponseData requestRefreshToken(Context context, WmAuthData authData) {
		WmLog.d(TAG, "requestRefreshToken:" + authData);
		// setting parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// The stored auth-data keys ("yahoojpClientId", "refreshToken") differ from the form field
		// names they are posted under.
		params.add(new BasicNameValuePair(ParameterKey.CLIENT_ID, authData.getAuthData("yahoojpClientId")));
		params.add(new BasicNameValuePair(ParameterKey.REFRESH_TOKEN, authData.getAuthData("refreshToken")));
		params.add(new BasicNameValuePair(ParameterKey.GRANT_TYPE, "refresh_token"));
		String serverUrl = getYahooJapanAccessTokenServerUrl();
		// Reached only when a configured entry has an empty token URL, since the fallback is never
		// empty.
		if (TextUtils.isEmpty(serverUrl)) {
			return new ResponseData(
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED));
		}
		
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			return new ResponseData(
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
		}
		HttpManager.HttpResponseData httpResponse = HttpManager.requestPOST(context, serverUrl, null, entity,
				HttpManager.HttpResponseType.STRING);

		if (httpResponse.isSuccess()) {
			String result = (String) httpResponse.getContent();
			WmLog.d(TAG, "Response JSON String length: " + (result == null ? 0 : result.length()));

			try {
				
				// Malformed JSON parses to null and fails on containsKey. A non-object reply fails
				// on the cast. Both end in the WM_ERR_PARSING_FAILURE result below.
				JSONObject response = (JSONObject) JSONValue.parse(result);

				if (response.containsKey(ParameterKey.ACCESS_TOKEN)) {
					WmLog.d(TAG, "refresh token is success");
					String accessToken = (String) response.get(ParameterKey.ACCESS_TOKEN);
					// Only a string expires_in passes this cast; any other JSON type throws and
					// ends in WM_ERR_PARSING_FAILURE.
					String expiresIn = (String) response.get(ParameterKey.EXPIRES_IN);

					// Converts relative seconds to an absolute millisecond time so
					// isNeedRefreshToken can compare it directly. Example: "3600" with gate time T
					// becomes 3,600,000 + T. An empty or missing value is stored unchanged, so the
					// next isNeedRefreshToken call returns true.
					if (!TextUtils.isEmpty(expiresIn))
						expiresIn = 
							(Long.parseLong(expiresIn)*1000+ WmCore.getInstance().getGateInfo().getTimestamp().getTime()) +"";

					WmLog.d(TAG, "[refresh token] accessToken" + (TextUtils.isEmpty(accessToken) ? "" : "****"));
					WmLog.d(TAG, "[refresh token] expires_in"+expiresIn);

					// The same authData instance is updated in place and also returned in the
					// ResponseData.
					authData.putAuthData("accessToken", accessToken);
					authData.putAuthData(ParameterKey.EXPIRES_IN, expiresIn);

					return new ResponseData(
							WmError.getSuccessResult(DOMAIN),
							authData);
				} else { // response data has error message
					WmLog.e(TAG, "refresh token is failed: " + result);
					// A 2xx reply without access_token counts as an auth failure and carries the
					// raw body as the description.
					return new ResponseData(
							WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE,
									result));
				}

			} catch (Exception e) {
				WmLog.e(TAG, "failed to parsing: " + result, e);
				return new ResponseData(WmError.getResult(
						DOMAIN,
						WmError.WmErrorCode.WM_ERR_PARSING_FAILURE,
						result));
			}
			
		} else {
			WmLog.d(TAG, "failed Response code : " + httpResponse.getStatusCode());
			// Non-success HTTP results are turned into an error by HttpManager, not by this class.
			ResponseData response = httpResponse.toResponseData(DOMAIN);
			return response;
		}
	}
	
	/**
	 * Form field and JSON member names for the token endpoint; EXPIRES_IN also serves as the key
	 * under which the absolute expiry is stored in WmAuthData.
	 */
	public static class ParameterKey {
		public static final String CLIENT_ID = "client_id"; 
		public static final String CLIENT_SECRET ="client_secret"; 
		public static final String REDIRECT_URI ="redirect_uri"; 
		public static final String STATE ="state"; 
		public static final String REFRESH_TOKEN ="refresh_token"; 
		
		public static final String EXPIRES_IN = "expires_in";
		public static final String ACCESS_TOKEN= "access_token";
		public static final String TOKEN_TYPE= "token_type";
		
		public static final String GRANT_TYPE = "grant_type";
		
	}
	
}
