/*
 * Keeps the login session for one game in static fields and runs it against the Tonic service.
 * initialize must run first: it stores the context and game id that later calls use, restores the
 * saved player key and encrypted auth data, and registers a connectivity receiver. autoCheckAuth
 * refreshes tokens where needed and replays the stored data through checkAuth, whose success marks
 * the session authorized, saves the data and starts push, presence and client reporting. logout
 * and deletePlayer need an authorized session and end in handleLogout, while three nested helpers
 * keep player keys, auth data and first-login flags in preferences.
 */
package com.valdaria.weme.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.auth.google.GoogleAuthService;
import com.valdaria.weme.auth.naver.NaverAuthService;
import com.valdaria.weme.auth.weme.WemeAuthService;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.installreferrer.InstallReferrerReceiver;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotionEndingPopup;
import com.valdaria.weme.service.PresenceService;
import com.valdaria.weme.service.PushService;
import com.valdaria.weme.service.TonicService;
import com.valdaria.weme.util.AES256Cipher;
import com.valdaria.weme.util.DeviceUtil;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.NetworkUtil;
import com.valdaria.weme.util.PreferenceUtil;
import com.valdaria.weme.util.TelephonyUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public final class AuthService {
	
	private static final String TAG = "AuthService";
	private static final String DOMAIN = TAG;
	private static final String SCHEME = "auth";
	private static final String VERSION = "1.0";
	
	/**
	 * Set by initialize and used for every preference read and write and for the relogin receiver,
	 * so the other methods assume initialize has already run.
	 */
	private static Context context;
	
	private static boolean authorized;
	private static String playerKey;
	/**
	 * Auth data of the last successful or restored login; autoCheckAuth replays it, and it is set
	 * to null when a session ends or a token refresh fails.
	 */
	private static WmAuthData reservedAuthData;
	private static String gameId;
	private static boolean firstLogin;
	
	/**
	 * Required auth data keys per provider, looked up by exact provider string in checkAuth; each
	 * listed value must be non-empty, and for a listed provider only these keys are sent.
	 */
	private static final Map<String, List<String>> checkAuthParamKeyList = new LinkedHashMap<String, List<String>>();
	static {
		
		List<String> kakaoAuthDataKeyList = new ArrayList<String>();
		kakaoAuthDataKeyList.add("kakaoUserId");
		kakaoAuthDataKeyList.add("accessToken");
		kakaoAuthDataKeyList.add("kakaoClientId");
		kakaoAuthDataKeyList.add("kakaoSdkVer");
		
		List<String> facebookAuthDataKeyList = new ArrayList<String>();
		facebookAuthDataKeyList.add("fbUserId");
		facebookAuthDataKeyList.add("accessToken");
		
		List<String> twitterAuthDataKeyList = new ArrayList<String>();
		twitterAuthDataKeyList.add("twitterUserId");
		twitterAuthDataKeyList.add("accessToken");
		twitterAuthDataKeyList.add("accessTokenSecret");
		twitterAuthDataKeyList.add("consumerKey");
		twitterAuthDataKeyList.add("consumerSecret");
		
		List<String> wemeAuthDataKeyList = new ArrayList<String>();
		wemeAuthDataKeyList.add("wemeMemberNo");
		wemeAuthDataKeyList.add("accessToken");
		wemeAuthDataKeyList.add("wemeClientSecret");
		
		List<String> googleAuthDataKeyList = new ArrayList<String>();
		googleAuthDataKeyList.add("googleUserId");
		googleAuthDataKeyList.add("accessToken");
		
		List<String> naverAuthDataKeyList = new ArrayList<String>();
		naverAuthDataKeyList.add("naverUserId");
		naverAuthDataKeyList.add("accessToken");
		
		List<String> bandAuthDataKeyList = new ArrayList<String>();
		bandAuthDataKeyList.add("bandUserId");
		bandAuthDataKeyList.add("accessToken");

        List<String> yjpAuthDataKeyList = new ArrayList<String>();
        yjpAuthDataKeyList.add("yahoojpUserId");
        yjpAuthDataKeyList.add("yahoojpIdToken");
        yjpAuthDataKeyList.add("yahoojpNonce");

        List<String> kakaoTalkAuthDataKeyList = new ArrayList<String>();
        kakaoTalkAuthDataKeyList.add("kakaoUserId");
        kakaoTalkAuthDataKeyList.add("accessToken");
		
		checkAuthParamKeyList.put("kakao", kakaoAuthDataKeyList);
		checkAuthParamKeyList.put("weme", wemeAuthDataKeyList);
		checkAuthParamKeyList.put("facebook", facebookAuthDataKeyList);
		checkAuthParamKeyList.put("twitter", twitterAuthDataKeyList);
		checkAuthParamKeyList.put("google", googleAuthDataKeyList);
		checkAuthParamKeyList.put("naver", naverAuthDataKeyList);
		checkAuthParamKeyList.put("band", bandAuthDataKeyList);
		checkAuthParamKeyList.put("yahoojp", yjpAuthDataKeyList);
		checkAuthParamKeyList.put("kakaotalk", kakaoTalkAuthDataKeyList);
	}
	
	private AuthService() {
		
	}
	
	/**
	 * authorized is reset to false even when a player key and auth data are restored, so the
	 * session counts as authorized only after checkAuth succeeds again. Each call registers
	 * another connectivity receiver.
	 */
	public static void initialize(final Context pContext, final String pGameId) {
		context = pContext;
		gameId = pGameId;
		authorized = false;
		playerKey = PlayerKeyManager.loadPlayerKey(context, pGameId);
		reservedAuthData = AuthDataManager.loadAuthData(context, pGameId);
		registerReloginReceiver();
	}
	
	/**
	 * Tokens for "weme", "google" and "naver" are refreshed when the provider asks for it or the
	 * core is not yet authorized. A failed refresh ends the session, wipes stored auth data and
	 * returns that failure without calling checkAuth. Other providers go straight to checkAuth.
	 */
	public static ResponseData autoCheckAuth() {
		WmLog.d(TAG, "autoCheckAuth");
		
		if (reservedAuthData != null) {
			String provider = reservedAuthData.getAuthProvider();
			WmLog.d(TAG, "autoCheckAuth: Provider = " + provider);
			if ("weme".equalsIgnoreCase(provider)) {
				if (WemeAuthService.isNeedRefreshToken(reservedAuthData) || !WmCore.getInstance().isAuthorized()) {
					ResponseData response = WemeAuthService.requestRefreshToken(context, reservedAuthData);
					if (!response.getResult().isSuccess()) {
						WmLog.i(TAG, "autoCheckAuth: refresh token is failed");
						authorized = false;
						reservedAuthData = null;
						AuthDataManager.clearAuthData(context);
						return response;
					}
					
					WmLog.i(TAG, "autoCheckAuth: refresh token is success");
					// The refreshed data is kept only in memory here; checkAuth saves it to
					// preferences once the login succeeds.
					reservedAuthData = (WmAuthData)response.getResponse();
				}
			} else if ("google".equalsIgnoreCase(provider)) {
				if (GoogleAuthService.isNeedRefreshToken(reservedAuthData) || !WmCore.getInstance().isAuthorized()) {
					ResponseData response = GoogleAuthService.requestRefreshToken(context, reservedAuthData);
					if (!response.getResult().isSuccess()) {
						WmLog.i(TAG, "autoCheckAuth: refresh token is failed");
						authorized = false;
						reservedAuthData = null;
						AuthDataManager.clearAuthData(context);
						return response;
					}
					
					WmLog.i(TAG, "autoCheckAuth: refresh token is success");
					reservedAuthData = (WmAuthData)response.getResponse();
				}
			} else if ("naver".equalsIgnoreCase(provider)) {
				if (NaverAuthService.isNeedRefreshToken(reservedAuthData) || !WmCore.getInstance().isAuthorized()) {
					ResponseData response = NaverAuthService.requestRefreshToken(context, reservedAuthData);
					if (!response.getResult().isSuccess()) {
						WmLog.i(TAG, "autoCheckAuth: refresh token is failed");
						authorized = false;
						reservedAuthData = null;
						AuthDataManager.clearAuthData(context);
						return response;
					}
					
					WmLog.i(TAG, "autoCheckAuth: refresh token is success");
					reservedAuthData = (WmAuthData)response.getResponse();
				}
			}
			
			ResponseData response = checkAuth(reservedAuthData);
			WmLog.i(TAG, "autoCheckAuth: checkAuth = " + response);
			return response;
		} else {
			WmLog.i(TAG, "autoCheckAuth: auth data is not exist");
			// Without stored auth data there is nothing to replay, so no request is made.
			return new ResponseData(WmError.getResult("TonicConnector", WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
		}
	}
 	
	/**
	 * Sends the provider's credentials to the login endpoint checkauth/<provider> and, on success,
	 * makes the passed data the current session and stores the returned playerKey.
	 */
	public static ResponseData checkAuth(final WmAuthData pAuthDataObj) {
		WmLog.d(TAG, "checkAuth: " + pAuthDataObj);
		
		final LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("gameId", gameId);
		
		String authProvider = pAuthDataObj.getAuthProvider();
		if (TextUtils.isEmpty(authProvider)) {
			return new ResponseData(WmError.getResult("TonicConnector", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "authProvider"));
		}
		
		// A provider missing from the map, including one spelled with different case such as
		// "Kakao", skips validation and sends its whole auth data map.
		List<String> authDataKeyList = checkAuthParamKeyList.get(authProvider);

		if (authDataKeyList != null) {
			// Keys are checked in list order and the first empty one is named in the error; for
			// twitter with an empty consumerSecret, the four earlier keys pass and no request is
			// sent.
			for (String key : authDataKeyList) {
				String authData = pAuthDataObj.getAuthData(key);
				if (TextUtils.isEmpty(authData)) {
					return new ResponseData(WmError.getResult("TonicConnector", WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, key));
				}
				
				paramMap.put(key, authData);
			}
		} else {
			paramMap.putAll(pAuthDataObj.getAuthDataMap());
		}

		ResponseData response = TonicService.requestLogin(SCHEME, VERSION, "checkauth" + "/" + authProvider, paramMap);
		if (response.getResult().isSuccess()) {
			JSONObject responseJSONObject = (JSONObject)response.getResponse();

			authorized = true;
			
			playerKey = (String)responseJSONObject.get("playerKey");
			PlayerKeyManager.savePlayerKey(context, gameId, playerKey);
			reservedAuthData = pAuthDataObj;
			
			// The first-login flag is read before setFirstLogin overwrites it with false; swapping
			// the two calls would make isFirstLogin report false every time.
			firstLogin = FirstLoginManager.isFirstLogin(context, gameId, playerKey);
			FirstLoginManager.setFirstLogin(context, gameId, playerKey);

			AuthDataManager.saveAuthData(context, gameId, pAuthDataObj);
			
			// register push
			Runnable pushCheckRun = new Runnable() {
				@Override
				public void run() {
					PushService.register();
				}
			};
			// Push registration and client recording run on pool threads; recordClient calls
			// WmSystem.getDeviceKey, which can sleep between MAC address attempts, and then sends
			// a request.
			ThreadPoolManager.run(pushCheckRun);
			
			// record client configuration
			Runnable recordClientRun = new Runnable() {
				@Override
				public void run() {
					recordClient("login");
				}
			};
			ThreadPoolManager.run(recordClientRun);
			
			PresenceService.start();
			
			WmPromotionEndingPopup.getEndingPopupPromotion(new WmPromotionEndingPopup.WmEndingPopupPromotionCallback() {
				@Override
				public void onResult(WmError pError, WmPromotionEndingPopup pData) {
					WmLog.d(TAG, "pre-load endingPopupData: " + pError);
				}
			});
			
			return response;
		} else {
			// Only an auth failure or a restricted player ends the session here; any other error
			// code keeps the stored auth data, so autoCheckAuth can replay it later.
			int errorCode = response.getResult().getCode();
			if (errorCode == WmError.WmErrorCode.WM_ERR_AUTH_FAILURE) {
				handleLogout();
			} else if (errorCode == WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER) {
				handleLogout();
			}
		}
		
		return response;
	}
	
	
	/**
	 * Without an authorized session it returns WM_ERR_AUTH_FAILURE and sends nothing; local state
	 * is torn down only after the server reports success.
	 */
	public static ResponseData logout() {
		WmLog.d(TAG, "logout: " + authorized);
		if (!authorized) {
			return new ResponseData(WmError.getResult(TAG, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
		}
		
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("gameId", gameId);
		paramMap.put("playerKey", playerKey);
		
		ResponseData response = TonicService.requestWeme(SCHEME, VERSION, "logout", paramMap);
		if (response.getResult().isSuccess()) {
			handleLogout();
		} 

		return response;
	}

	/**
	 * Clears the session flag, stored auth data, promotions, web cookies, push, presence and the
	 * Tonic connection. playerKey is left as it is, which deletePlayer relies on when it removes
	 * the first-login flag right after this call.
	 */
	private static void handleLogout() {
		WmLog.d(TAG, "handleLogout");
		authorized = false;
		reservedAuthData = null;
		AuthDataManager.clearAuthData(context);
		
		WmPromotion.expirePromotion();
		WmPromotionEndingPopup.expireEndingPopupPromotion();
		
		// On older Android versions CookieSyncManager has to be created before CookieManager is
		// used.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		PushService.logout();
		PresenceService.stop();
		TonicService.disconnect();
	}
	
	/**
	 * Same guard and request shape as logout; on success it also removes this player's first-login
	 * flag, so a later login with the same key counts as first again, and removes the stored
	 * install referrer.
	 */
	public static ResponseData deletePlayer() {
		WmLog.d(TAG, "deletePlayer: " + authorized);
		if (!authorized) {
			return new ResponseData(WmError.getResult(TAG, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE));
		}
		
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("gameId", gameId);
		paramMap.put("playerKey", playerKey);
		
		ResponseData response = TonicService.requestWeme(SCHEME, VERSION, "delete/player", paramMap);
		if (response.getResult().isSuccess()) {
			handleLogout();
			FirstLoginManager.removeFirstLogin(context, gameId, playerKey);
			
			InstallReferrerReceiver.removeReferrer(context);
		}
		
		return response;
	}
	
	/**
	 * Reports the action together with game, market, versions, carrier, device, OS, country,
	 * device key and network type; no response is awaited.
	 */
	private static void recordClient(final String pAction) {
		WmLog.d(TAG, "recordClient");
		
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("playerKey", playerKey);
		paramMap.put("gameId", gameId);
		paramMap.put("action", pAction);
		paramMap.put("market", WmCore.getInstance().getConfiguration().getMarketCode());
		paramMap.put("gcVer", WmCore.getInstance().getConfiguration().getGameVersion());
		paramMap.put("sdkVer", SdkManager.getSdkVersion());
		paramMap.put("telecom", TelephonyUtil.getNetworkOperatorName(context));
		paramMap.put("devModel", DeviceUtil.getDeviceModel());
		paramMap.put("os", SdkManager.getOSName());
		paramMap.put("osVer", WmSystem.getOSVersion());
		paramMap.put("country", LocaleUtil.getCountry(context));
		paramMap.put("devKey", WmSystem.getDeviceKey(context));
		paramMap.put("network", NetworkUtil.getNetworkTypeName(context));
		
		TonicService.requestWithoutResponse(SCHEME, VERSION, "record/client", paramMap);
	}

	/**
	 * Returns the Kakao user id only for an authorized kakao session, and null for any other
	 * provider or when not authorized.
	 */
	public static String getUserId() {
		if (authorized && "kakao".equalsIgnoreCase(reservedAuthData.getAuthProvider())) {
			return reservedAuthData.getAuthData("kakaoUserId");
		}
		
		return null;
	}
	
	public static String getPlayerKey() {
		return playerKey;
	}
	
	public static boolean isAuthorized() {
		return authorized;
	}
	
	public static boolean isFirstLogin() {
		return firstLogin;
	}
	
	public static WmAuthData getAuthData() {
		return reservedAuthData;
	}
	
	/**
	 * Replaces and saves the auth data without contacting the server and without changing
	 * authorized.
	 */
	public static void setAuthData(final WmAuthData pAuthDataObj) {
		reservedAuthData = pAuthDataObj;
		AuthDataManager.saveAuthData(context, gameId, pAuthDataObj);
	}

	public static void clearPreferenceAuthData() {
		AuthDataManager.clearAuthData(context);
	}
    
    /**
     * Listens for connectivity changes through the stored context. Inside onReceive the parameter
     * named context shadows the static field, so the network check uses the broadcast's context.
     */
    private static void registerReloginReceiver() {
    	BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				WmLog.d(TAG, "NetworkReceiver: " + authorized);				
				// When a network comes back while the session is authorized but Tonic is
				// disconnected, the login is redone through autoCheckAuth, on a pool thread since
				// it blocks on the network.
				if (authorized && !TonicService.isConnected() && NetworkUtil.isNetworkConnected(context)) {
					ThreadPoolManager.run(new Runnable() {
						@Override
						public void run() {
							WmLog.i(TAG, "ReConnect: Try");
							ResponseData response = AuthService.autoCheckAuth();
							WmLog.i(TAG, "ReConnect: " + response.getResult());
						}
					});
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
    	filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
    	
    	context.registerReceiver(receiver, filter);
	}

    /**
     * Stores one player key per game id in the PlayerKey preference set, so initialize restores
     * the key of the game it is given.
     */
    private static class PlayerKeyManager {

        private static final String PREFERENCE_NAME = "PlayerKey";

        private static void savePlayerKey(final Context pContext, final String pGameId, 
                                         final String pPlayerKey) {
            WmLog.d(TAG, "savePlayerKey: " + pGameId + " : " +  pPlayerKey);
            PreferenceUtil.setString(pContext, PREFERENCE_NAME, pGameId, pPlayerKey);
        }

        private static String loadPlayerKey(final Context pContext, final String pGameId) {
            String playerKey = PreferenceUtil.getString(pContext, PREFERENCE_NAME, pGameId);
            WmLog.d(TAG, "loadPlayerKey: " + pGameId + " : " +  playerKey);
            return playerKey;
        }
    }
	
    private static class AuthDataManager {
    	
    	private static final String PREFERENCE_NAME = "AuthData";
    	private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    	/**
    	 * Takes no game id, unlike saveAuthData, and removes by preference set name.
    	 */
    	private static void clearAuthData(final Context pContext) {
    		WmLog.d(TAG, "clearAuthData");
    		
    		PreferenceUtil.remove(pContext, PREFERENCE_NAME);
    	}
    	
		/** 유저정보 저장 */
		private static void saveAuthData(final Context pContext, final String pGameId, final WmAuthData pAuthDataObj) {
			// Serializes the object, Base64-encodes the bytes, encrypts the text with AES256Cipher
			// and stores it under the game id; loadAuthData undoes these steps in reverse order,
			// so both must change together. A null cipher result stores nothing, and any exception
			// is logged and nothing is stored.
			WmLog.d(TAG, "saveAuthData: " + pAuthDataObj);
			
	    	try {
	        	ByteArrayOutputStream bStream = new ByteArrayOutputStream();
	        	ObjectOutputStream oStream = new ObjectOutputStream(bStream);
	        	oStream.writeObject(pAuthDataObj);
	        	// flush pushes buffered serialized bytes into bStream before toByteArray reads
	        	// them.
	        	oStream.flush();
	        	byte[] bytearray = bStream.toByteArray();
	        	oStream.close();
	        	bStream.close();
	        	
	            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
	            
	            // Base64 Data 생성
	            Base64OutputStream base64OutputStream = new Base64OutputStream(out, Base64.DEFAULT);
	            base64OutputStream.write(bytearray);
	            // Closing the Base64 stream writes its final block and padding; reading out before
	            // this could lose the tail of the data.
	            base64OutputStream.close(); 
	        	
				String authData =  new String(out.toByteArray());
				
				// 암호화
				authData = AES256Cipher.encodeString(ENCRYPT_KEY, authData);

				if (authData != null) {
					PreferenceUtil.setString(pContext, PREFERENCE_NAME, pGameId, authData);
				}
	    		
	    	} catch (Exception e) {
	    		WmLog.e(TAG, e.toString(), e);
	    	}
		}
		
		/** 유저정보 가져오기 */
		private static WmAuthData loadAuthData(final Context pContext, final String pGameId) {
			// Returns null when nothing is stored, when decryption yields null or when any step
			// throws, so initialize then starts without reserved auth data.
			String objStr = PreferenceUtil.getString(pContext, PREFERENCE_NAME, pGameId, null);
			if (objStr != null) {
		        try {
					objStr = AES256Cipher.decodeString(ENCRYPT_KEY, objStr);
					if (objStr != null) {
						ByteArrayInputStream in = new ByteArrayInputStream(objStr.getBytes());
						Base64InputStream base64InputStream = new Base64InputStream(in, Base64.DEFAULT);
						
						ObjectInputStream oInStream = new ObjectInputStream(base64InputStream);
						WmAuthData authData = (WmAuthData)oInStream.readObject();
						oInStream.close();
						WmLog.d(TAG, "loadAuthData: " + authData);
			            return authData;
					}
				} catch (Exception e) {
					WmLog.e(TAG, e.toString(), e);
				}
			}

        	return null;
		}
    }
    
    /**
     * Flags are keyed by game and player, so game g1 and player p9 use g1_p9; an absent key reads
     * as true, so a player counts as a first login until setFirstLogin writes false.
     */
    private static class FirstLoginManager {
    	
    	private static final String PREFERENCE_NAME = "FirstLogin";
    	
    	private static void setFirstLogin(final Context pContext, final String pGameId, final String pPlayerKey) {
    		WmLog.d(TAG, "setFirstLogin: " + pGameId + " : " + pPlayerKey);
    		PreferenceUtil.setBoolean(pContext, PREFERENCE_NAME, pGameId + "_" + pPlayerKey, false);
    	}
    	
    	private static boolean isFirstLogin(final Context pContext, final String pGameId, final String pPlayerKey) {
    		boolean value = PreferenceUtil.getBoolean(pContext, PREFERENCE_NAME, pGameId + "_" + pPlayerKey, true);
    		WmLog.d(TAG, "isFirstLogin: " + pGameId + " : " + pPlayerKey + " : " + value);
    		return value;
    	}
    	
    	private static void removeFirstLogin(final Context pContext, final String pGameId, final String pPlayerKey) {
    		WmLog.d(TAG, "removeFirstLogin: " + pGameId + " : " + pPlayerKey);
    		PreferenceUtil.removeKey(pContext, PREFERENCE_NAME, pGameId + "_" + pPlayerKey);
    	}
    }
}
