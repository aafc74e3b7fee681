/*
 * Provides the endpoints, fixed constants and token refresh logic for this account provider, with
 * each URL taken from the WmOAuthServerInfo of the configured server zone. The URL getters return
 * an empty string when the zone has no provider entry, and requestRefreshToken answers an empty
 * refresh URL with a not-supported result. requestRefreshToken sends the current access token,
 * client id, uuid and member number as a GET query. It then writes the returned access token,
 * member number and expires_in back into the caller's WmAuthData. isNeedRefreshToken reads that
 * expires_in against the gate timestamp with a 30 second margin. All members are static, and the
 * private constructor blocks instances.
 */
package com.valdaria.weme.auth.weme;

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
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

final public class WemeAuthService 
{
  private static final String TAG    = "WemeAuthService";
  private static final String DOMAIN = "WemeAuth";
  /**
   * Fixed constant values, reachable from outside only through the getters declared beside them.
   */
  private static final String OSCODE = "20";    public static String getOSCode() { return OSCODE; }
  private static final String STATE  = "weme_oauth_state_aos";  public static String getState() { return STATE; }
    
  /**
   * Returns the redirect URL of the zone's provider entry, or an empty string when the zone has
   * none.
   */
  public static String getRedirectUri() 
  { 
    WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();    
    Context context = SdkManager.getContext();
    
    WmOAuthServerInfo.WmOauthProviderInfo wememProvider = WmOAuthServerInfo.getServerInfoWithServerZone(context, zone).getWeme();
    if (wememProvider != null) {
      return wememProvider.getRedirect_URL();
    }
    
    // An empty string, not null, tells callers that the zone has no provider entry.
    return ""; 
  }
   
  // 위메계정 인증 URL
  public static String getWemeAuthServerUrl() 
  { 
    WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();    
    Context context = SdkManager.getContext();
    
    WmOAuthServerInfo.WmOauthProviderInfo wememProvider = WmOAuthServerInfo.getServerInfoWithServerZone(context, zone).getWeme();
    if (wememProvider != null) {
      return wememProvider.getAuthorize_URL();
    }
    
    return ""; 
  }
  
  /**
   * WebView Cookie Domain(Macgic Word)
   * @return cookie domain
   */
  public static String getWemeCookieDomain() 
  { 
    WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();    
    Context context = SdkManager.getContext();
    
    WmOAuthServerInfo.WmOauthProviderInfo wememProvider = WmOAuthServerInfo.getServerInfoWithServerZone(context, zone).getWeme();
    if (wememProvider != null) {
      return wememProvider.getCookie_URL();
    }
    
    return ""; 
  }
  
  /**
   * The private constructor leaves only the static members usable.
   */
  private WemeAuthService() 
  {
  }
  
  /**
   * weme 인증 토큰 refresh server url
   * @return url
   */
  private static String getWemeRefreshTokenServerUrl() 
  {
    WmCommonTypes.WmServerZone zone = WmCore.getInstance().getConfiguration().getServerZone();
    Context context = SdkManager.getContext();
    
    WmOAuthServerInfo.WmOauthProviderInfo wememProvider = WmOAuthServerInfo.getServerInfoWithServerZone(context, zone).getWeme();
    if (wememProvider != null) {
      return wememProvider.getRefresh_token_URL();
    }
    
    return "";
  }
  
  /**
   * Refresh Token을 이용해 액세스 토큰을 갱신해야되는지 조사함.
   * @param authData 인증 정보 (expires_in: String milliseconds since January 1, 1970)
   * @return refresh 필요 여부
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
      // Example: a gate time of 5,000,000 gives a limit of 5,030,000, so an expiry of 5,020,000
      // needs a refresh and 5,040,000 does not.
      isExpired = (expiresIn < gateServerTime);
      if (isExpired) {
        WmLog.d(TAG, "token is expired: " + expiresIn + " : " + gateServerTime);
      } else {
        WmLog.d(TAG, "token is NOT expired");
      }
      
    } catch (Exception e) {
      // Failing to parse or to read the gate timestamp falls back to requesting a refresh.
      WmLog.e(TAG, e.toString(), e);
      isExpired = true;
    }
    
    return isExpired;
  }
  
  /**
   * Refresh Token으로 액세스 토큰을 갱신한다.
   * @param context
   * @return 성공 여부
   */
  public static ResponseData requestRefreshToken(Context context, WmAuthData authData)
  {
    WmLog.d(TAG, "requestRefreshToken:"+authData);
    // LinkedHashMap keeps the query parameters in insertion order when the request URL is built.
    Map<String, String> params = new LinkedHashMap<String, String>();

    // This request carries the current access token, uuid and member number from WmAuthData; no
    // refresh token is sent.
    params.put(ParameterKey.CLIENT_ID, authData.getAuthData("wemeClientId"));
    params.put(ParameterKey.UUID, authData.getAuthData("uuid"));
    params.put(ParameterKey.ACCESS_TOKEN, authData.getAuthData("accessToken"));
    params.put(ParameterKey.MEMBER_NUMBER, authData.getAuthData("wemeMemberNo"));
    
    String url = getWemeRefreshTokenServerUrl();    
    // Reached when the zone has no provider entry or the entry's refresh URL is empty.
    if (TextUtils.isEmpty(url)) {
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED));
    }
    
    // 위메계정 refresh token API는 GET으로 요청
    HttpManager.HttpResponseData response = HttpManager.requestGET(context, StringUtil.makeRequestUrl(url, params), null, HttpManager.HttpResponseType.STRING);
    
    // A non-success response is returned as HttpManager's own ResponseData under this DOMAIN.
    if (!response.isSuccess()) {
      return response.toResponseData(DOMAIN);
    }
    
    String responseContent = (String)response.getContent();
    
    WmLog.d(TAG, "Response JSON String length: " + (responseContent == null ? 0 : responseContent.length()));

    try {
      // If the content is null or not JSON, parse yields null and the next call throws into the
      // parsing-failure branch.
      JSONObject jsonObject = (JSONObject)JSONValue.parse(responseContent);
      
      long errCode = 0L;
      // An absent error_no counts as success; when present, json-simple gives an integer as Long,
      // and any other type fails the cast and is reported as a parsing failure.
      if (jsonObject.containsKey(ParameterKey.ERROR_NO)) {
        errCode = (Long)jsonObject.get(ParameterKey.ERROR_NO);
      }
      
      // Any non-zero error_no, for example 1, takes the auth-failure branch with the raw body
      // attached.
      if (errCode == 0L) {
        WmLog.d(TAG, "refresh token is success");
        
        String _accessToken   = (String)jsonObject.get(ParameterKey.ACCESS_TOKEN);
        String _memberNumber  = (String)jsonObject.get(ParameterKey.MEMBER_NUMBER);
        // expires_in must be a JSON number; it is stored unchanged as its decimal string, and
        // isNeedRefreshToken compares it directly as milliseconds.
        String _expires_in = ((Number)jsonObject.get(ParameterKey.EXPIRES_IN)).toString();
          
        WmLog.d(TAG, "[refresh token] accessToken" + (TextUtils.isEmpty(_accessToken) ? " is empty" : " received"));
        WmLog.d(TAG, "[refresh token] memberNumber"+_memberNumber);
        WmLog.d(TAG, "[refresh token] expires_in"+_expires_in);
        
        // The member number is overwritten too, so a value changed on the server replaces the
        // stored one.
        authData.putAuthData("accessToken", _accessToken);
        authData.putAuthData("wemeMemberNo", _memberNumber);
        authData.putAuthData("expires_in", _expires_in);
        return new ResponseData(WmError.getSuccessResult(DOMAIN), authData);
        
      } else {
        WmLog.e(TAG, "refresh token is failed: " + responseContent);
        return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, responseContent));
      }
      
    } catch (Exception e) {
      // Missing fields, casts of the wrong type and unparseable bodies all end here as a parsing
      // failure.
      WmLog.e(TAG, "failed to parsing: " + responseContent, e);
      return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, responseContent));
    } 
  }  
  
  /**
   * WEME 서버로부터 전달한 Response Parameter Key
   */
  public static class ParameterKey {
    /**
     * Keys shared by the refresh query string and the JSON response; EXPIRES_IN is also the
     * WmAuthData key that isNeedRefreshToken reads.
     */
    public static final String CLIENT_ID     = "client_id";
    public static final String OSVERSION     = "osversion";
    public static final String OSCODE        = "oscode";
    public static final String STATE         = "state";
    public static final String UUID          = "uuid";
    public static final String ACCESS_TOKEN  = "access_token";
    public static final String MEMBER_NUMBER  = "member_number";
    public static final String EXPIRES_IN  = "expires_in";
    public static final String ERROR_NO  = "error_no";
    public static final String ERROR_MSG  = "error_msg";
    public static final String REDIRECT_URI  = "redirect_uri";
  }
}
