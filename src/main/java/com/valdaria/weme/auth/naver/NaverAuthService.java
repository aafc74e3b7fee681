/*
 * Refreshes an OAuth access token for this provider and judges whether the stored one has expired,
 * using the caller's WmAuthData as the shared store. requestRefreshToken resolves the token URL
 * for the current server zone and posts the client credentials and refresh token. On success, it
 * stores the new access token and an expiry converted to absolute milliseconds. isNeedRefreshToken
 * compares that stored "expires_in" value with the gate timestamp, so it should run after a
 * refresh has written the value. Every error path returns a ResponseData tagged with this
 * provider's DOMAIN.
 */
package com.valdaria.weme.auth.naver;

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

public class NaverAuthService {
  private static final String TAG    = "NaverAuthService";
  /**
   * Error domain carried by each ResponseData produced in this class.
   */
  private static final String DOMAIN = "NaverAuth";
  
  /**
   * Field and JSON key names for the token endpoint; EXPIRES_IN doubles as the WmAuthData key for
   * the stored expiry.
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
   * A token counts as expired when its stored millisecond expiry falls before the gate timestamp
   * plus a 30,000 ms margin; parse errors and missing values also return true.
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
      // Example: an expiry of 2,010,000 against a gate time of 2,000,000 is below the 2,030,000
      // limit, so it is refreshed early.
      isExpired = (expiresIn < gateServerTime);
      if (isExpired) {
        WmLog.d(TAG, "token is expired: " + expiresIn + " : " + gateServerTime);
      } else {
        WmLog.d(TAG, "token is NOT expired");
      }
      
    } catch (Exception e) {
      // Covers a null or empty expires_in as well as a failure to read the gate timestamp; the
      // safe default is to refresh.
      WmLog.e(TAG, e.toString(), e);
      isExpired = true;
    }
    
    return isExpired;
  }
  
  /**
   * 현재 zone정보에 따라 Naver 인증에대한 토큰 refresh server url을 전달하다.
   * @return url
   */
  public static String getNaverAccessTokenServerUrl() 
  {
    WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();
    Context context = SdkManager.getContext();
    // The provider entry is looked up per server zone and may be null.
    WmOAuthServerInfo.WmOauthProviderInfo naverProvider = WmOAuthServerInfo.getServerInfoWithServerZone(context, zone).getNaver();
    if (naverProvider != null) {
      return naverProvider.getAccess_token_URL();
    }
    
    // Fixed endpoint used when the zone has no entry for this provider.
    return "https://nid.naver.com/oauth2.0/token";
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
    // Credentials are kept in WmAuthData under provider-specific key names.
    params.add(new BasicNameValuePair(ParameterKey.CLIENT_ID, authData.getAuthData("naverClientId")));
    params.add(new BasicNameValuePair(ParameterKey.CLIENT_SECRET, authData.getAuthData("naverClientSecret")));
    params.add(new BasicNameValuePair(ParameterKey.REFRESH_TOKEN, authData.getAuthData(ParameterKey.REFRESH_TOKEN)));
    // The grant_type value is the literal refresh_token.
    params.add(new BasicNameValuePair(ParameterKey.GRANT_TYPE, ParameterKey.REFRESH_TOKEN));
    
    String url = getNaverAccessTokenServerUrl();    
    // Only a provider entry with a null or empty URL leads here, because the fallback is never
    // empty.
    if (TextUtils.isEmpty(url)) {
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED));
    }
        
    UrlEncodedFormEntity entity = null;
    try {
      // A failure to encode the form is reported as an auth failure.
      entity = new UrlEncodedFormEntity(params);
    } catch (UnsupportedEncodingException e) {
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
    }
    
    HttpManager.HttpResponseData response = HttpManager.requestPOST(context, url, null, entity, HttpManager.HttpResponseType.STRING);
    // HttpManager builds the error result for non-success responses under this DOMAIN.
    if (!response.isSuccess()) {
      WmLog.d(TAG, "failed Response code : " + response.getStatusCode());
      return response.toResponseData(DOMAIN);
    }
    
    String responseContent = (String)response.getContent();
    
    WmLog.d(TAG, "Response JSON String length: " + (responseContent == null ? 0 : responseContent.length()));

    try {
      // If the body is null or not JSON, parse returns null and the following call throws into the
      // parsing-failure branch.
      JSONObject jsonObject = (JSONObject)JSONValue.parse(responseContent);
      if (jsonObject.containsKey(ParameterKey.ACCESS_TOKEN)) {
        WmLog.d(TAG, "refresh token is success");
        
        String _accessToken   = (String)jsonObject.get(ParameterKey.ACCESS_TOKEN);
        // expires_in is read as a JSON string here; any other JSON type fails the cast and is
        // reported as a parsing failure, while an absent key leaves it null and skips the
        // conversion.
        String _expires_in = (String)jsonObject.get(ParameterKey.EXPIRES_IN);
        if (!TextUtils.isEmpty(_expires_in)) {
          // Seconds become an absolute millisecond time on the gate clock: "3600" with a gate time
          // of 2,000,000 becomes "5,600,000".
          long exp = Long.parseLong(_expires_in) * 1000 + WmCore.getInstance().getGateInfo().getTimestamp().getTime();
          _expires_in = exp+"";
        }
                
        WmLog.d(TAG, "[refresh token] accessToken" + (TextUtils.isEmpty(_accessToken) ? " is empty" : " received"));
        WmLog.d(TAG, "[refresh token] expires_in"+_expires_in);
        
        // Only the access token and expiry are updated; the stored refresh token stays as it was.
        authData.putAuthData("accessToken", _accessToken);
        authData.putAuthData("expires_in", _expires_in);
        return new ResponseData(WmError.getSuccessResult(DOMAIN), authData);
        
      } else {
        WmLog.e(TAG, "refresh token is failed: " + responseContent);
        // A reply without access_token is treated as an auth failure and its raw body is passed
        // along.
        return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, responseContent));
      }
      
    } catch (Exception e) {
      // Any exception while reading fields, casting them or parsing numbers is reported as a
      // parsing failure with the body attached.
      WmLog.e(TAG, "failed to parsing: " + responseContent, e);
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, responseContent));
    } 
  }  
}
