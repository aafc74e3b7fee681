/*
 * Refreshes an OAuth access token over HTTP and decides when a refresh is due, working on a
 * WmAuthData map that the caller owns. requestRefreshToken posts the stored client id, secret and
 * refresh token to the URL from getGoogleAccessTokenServerUrl. It then writes the new access token
 * and an absolute expiry in milliseconds back into that same WmAuthData. isNeedRefreshToken later
 * reads the expiry under the "expires_in" key and compares it with the gate info timestamp, so
 * both methods depend on the same key and the same clock. Failures come back as ResponseData
 * results instead of exceptions.
 */
package com.valdaria.weme.auth.google;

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

public class GoogleAuthService 
{
  private static final String TAG    = "GoogleAuthService";
  /**
   * Error domain attached to each ResponseData built here, including HTTP failures passed through
   * from HttpManager.
   */
  private static final String DOMAIN = "GoogleAuth";
  
  /**
   * Names used as form fields in the refresh POST and as keys in the JSON reply; EXPIRES_IN is
   * also the WmAuthData key that holds the stored expiry.
   */
  public static class ParameterKey {
    public static final String CLIENT_ID     = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String GRANT_TYPE    = "grant_type";
    public static final String REFRESH_TOKEN   = "refresh_token";
    public static final String ACCESS_TOKEN  = "access_token";
    public static final String TOKEN_TYPE  = "token_type";
    public static final String EXPIRES_IN  = "expires_in";
    
    public static final String STATE        = "state";
    public static final String REDIRECT_URI    = "redirect_uri";
  }
  
  /**
   * Returns true when the stored expiry is earlier than the gate timestamp plus 30,000 ms, so a
   * refresh is requested 30 seconds before the token lapses; any failure along the way also counts
   * as expired.
   */
  public static boolean isNeedRefreshToken(WmAuthData authData)
  {
    String sExpiresIn = authData.getAuthData(ParameterKey.EXPIRES_IN);
    long expiresIn = 0L;
    boolean isExpired = true;
    try {
      expiresIn = Long.parseLong(sExpiresIn);
      // 토큰 만료인지 체크
      long gateServerTime = WmCore.getInstance().getGateInfo().getTimestamp().getTime() + 30000;
      WmLog.d(TAG, "expires_in:"+sExpiresIn);
      WmLog.d(TAG, "gate_time:"+gateServerTime);
      // Example: a gate time of 1,000,000 gives a limit of 1,030,000, so an expiry of 1,020,000 is
      // expired and one of 1,040,000 is not.
      isExpired = (expiresIn < gateServerTime);
      if (isExpired) {
        WmLog.d(TAG, "token is expired: " + expiresIn + " : " + gateServerTime);
      } else {
        WmLog.d(TAG, "token is NOT expired");
      }
      
    } catch (Exception e) {
      // A missing or non-numeric expires_in (Long.parseLong throws on null or "") and any error
      // while reading the gate timestamp end here and force a refresh.
      WmLog.e(TAG, e.toString(), e);
      isExpired = true;
    }
    
    return isExpired;
  }
  
  /**
   * Google 인증 토큰 refresh server url
   * @return url
   */
  public static String getGoogleAccessTokenServerUrl() 
  {
    WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();
    Context context = SdkManager.getContext();
    
    // Server info is picked by the configured server zone, and that zone may have no entry for
    // this provider.
    WmOAuthServerInfo.WmOauthProviderInfo googleProvider = WmOAuthServerInfo.getServerInfoWithServerZone(context, zone).getGoogle();
    if (googleProvider != null) {
      return googleProvider.getAccess_token_URL();
    }
    
    // Fixed endpoint used only when the zone has no provider entry.
    return "https://accounts.google.com/o/oauth2/token";
  }
    
  /**
   * Refresh Token으로 액세스 토큰을 갱신한다.
   * @param context
   * @return 성공 여부
   */
  public static ResponseData requestRefreshToken(Context context, WmAuthData authData)
  {
    WmLog.d(TAG, "requestRefreshToken:"+authData);
    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
    // Client id and secret are read from WmAuthData under provider-prefixed keys, not under the
    // form field names.
    params.add(new BasicNameValuePair(ParameterKey.CLIENT_ID, authData.getAuthData("googleClientId")));
    params.add(new BasicNameValuePair(ParameterKey.CLIENT_SECRET, authData.getAuthData("googleClientSecret")));
    params.add(new BasicNameValuePair(ParameterKey.REFRESH_TOKEN, authData.getAuthData(ParameterKey.REFRESH_TOKEN)));
    // grant_type is sent with the literal value refresh_token, reusing the REFRESH_TOKEN constant.
    params.add(new BasicNameValuePair(ParameterKey.GRANT_TYPE, ParameterKey.REFRESH_TOKEN));
    
    String url = getGoogleAccessTokenServerUrl();    
    // Reached only when a provider entry exists but its URL is null or empty.
    if (TextUtils.isEmpty(url)) {
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED));
    }
        
    UrlEncodedFormEntity entity = null;
    try {
      // UrlEncodedFormEntity uses its default charset; its checked exception is reported as an
      // auth failure.
      entity = new UrlEncodedFormEntity(params);

    } catch (UnsupportedEncodingException e) {
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
    }
    
    HttpManager.HttpResponseData response = HttpManager.requestPOST(context, url, null, entity, HttpManager.HttpResponseType.STRING);
      
    // A non-success HTTP result is converted by HttpManager itself, which keeps its status-based
    // error under this DOMAIN.
    if (!response.isSuccess()) {
      WmLog.d(TAG, "failed Response code : " + response.getStatusCode());
      return response.toResponseData(DOMAIN);
    }
    
    String responseContent = (String)response.getContent();
    
    WmLog.d(TAG, "Response JSON String length: " + (responseContent == null ? 0 : responseContent.length()));

    try {
      // JSONValue.parse returns null for null or unparseable text, so containsKey then throws and
      // the catch reports a parsing failure.
      JSONObject jsonObject = (JSONObject)JSONValue.parse(responseContent);
      if (jsonObject.containsKey(ParameterKey.ACCESS_TOKEN)) {
        WmLog.d(TAG, "refresh token is success");
        
        String _accessToken   = (String)jsonObject.get(ParameterKey.ACCESS_TOKEN);
        // json-simple yields numbers as Long or Double, so expires_in is read through Number; if
        // the key is absent, this throws and ends as a parsing failure.
        String _expires_in = ((Number)jsonObject.get(ParameterKey.EXPIRES_IN)).toString();
        
        if (!TextUtils.isEmpty(_expires_in)) {
          // Turns a lifetime in seconds into an absolute time in gate-clock milliseconds: 3600
          // with a gate time of 1,000,000 gives 4,600,000, which isNeedRefreshToken later
          // compares.
          long exp = Long.parseLong(_expires_in) * 1000 + WmCore.getInstance().getGateInfo().getTimestamp().getTime();
          _expires_in = exp+"";
        }
                
        WmLog.d(TAG, "[refresh token] accessToken" + (TextUtils.isEmpty(_accessToken) ? " is empty" : " received"));
        WmLog.d(TAG, "[refresh token] expires_in"+_expires_in);
                
        // The refresh token is left untouched, so the same one is sent on the next refresh.
        authData.putAuthData("accessToken", _accessToken);
        authData.putAuthData("expires_in", _expires_in);
        return new ResponseData(WmError.getSuccessResult(DOMAIN), authData);
        
      } else {
        WmLog.e(TAG, "refresh token is failed: " + responseContent);
        // A successful HTTP reply that has no access_token is an auth failure, and the raw body is
        // attached for the caller.
        return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, responseContent));
      }
      
    } catch (Exception e) {
      WmLog.e(TAG, "failed to parsing: " + responseContent, e);
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, responseContent));
    }
  }  
  
}
