/*
 * Builds and holds the string key/value credentials for one sign-in. Each provider factory starts
 * from createAuthData(String), which writes the provider name under "authProvider", then adds that
 * provider's fields through putAuthData; createAuthData(Map) instead copies a caller's map as
 * given. Every read goes through the same insertion-ordered map, so getAuthProvider is just the
 * "authProvider" entry. The constructor is private, so instances come only from the static
 * factories, and the class is Serializable with the map as its only instance state.
 */
package com.valdaria.weme;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class WmAuthData implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable after compatible edits; the serialized
     * state is the String map, and LinkedHashMap is itself Serializable.
     */
    private static final long serialVersionUID = -7715217744888686317L;

    private static final String TAG = "WmAuthData";

    /**
     * Reserved key for the provider name; a caller map or a putAuthData call using this key
     * replaces the provider that getAuthProvider reports.
     */
    private static final String AUTH_PROVIDER_KEY = "authProvider";

    /**
     * Provider names written under "authProvider"; each createXxxAuthData factory passes one of
     * these non-empty constants, so its result always carries a provider.
     */
    public static class WmAuthProvider {
        public static final String WEME = "weme";
        public static final String KAKAO = "kakao";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String NAVER = "naver";
        public static final String GOOGLE = "google";
        public static final String BAND = "band";
        public static final String DEVICE = "device";
        public static final String YAHOOJP = "yahoojp";
    }

    /**
     * LinkedHashMap keeps keys in first-put order, which toString and getAuthDataMap reproduce;
     * putting an existing key again changes its value but not its position.
     */
    private final Map<String, String> authDataMap = new LinkedHashMap<String, String>();

    private WmAuthData() {
    }

    public static WmAuthData createAuthData(String authProvider) {
        WmAuthData authData = new WmAuthData();
        // Null and "" both yield an empty instance with no provider entry, so getAuthProvider on
        // it returns null.
        if (TextUtils.isEmpty(authProvider)) {
            WmLog.d(TAG, "createAuthData> authProvider is null");
            return authData;
        }
        authData.putAuthData(AUTH_PROVIDER_KEY, authProvider);
        return authData;
    }

    public static WmAuthData createAuthData(Map<String, String> authDataMap) {
        WmAuthData authData = new WmAuthData();
        if (authDataMap == null) {
            WmLog.d(TAG, "createAuthData> authDataMap is null");
            return authData;
        }
        // Entries are copied, so later changes to the caller's map don't reach this instance; a
        // null map gives an empty instance, like the String overload.
        authData.authDataMap.putAll(authDataMap);
        return authData;
    }

    public static WmAuthData createKakaoAuthData(String kakaoClientId, String kakaoSdkVer, String accessToken,
            String kakaoUserId) {
        WmLog.d(TAG, "createKakaoAuthData");
        // Arguments are stored unchecked, so a null argument becomes a null value that getAuthData
        // can't tell apart from an absent key.
        WmAuthData kakaoAuthData = WmAuthData.createAuthData(WmAuthProvider.KAKAO);
        kakaoAuthData.putAuthData("kakaoClientId", kakaoClientId);
        kakaoAuthData.putAuthData("kakaoSdkVer", kakaoSdkVer);
        kakaoAuthData.putAuthData("accessToken", accessToken);
        kakaoAuthData.putAuthData("kakaoUserId", kakaoUserId);
        return kakaoAuthData;
    }

    public static WmAuthData createFacebookAuthData(String fbAccessToken, String fbUserId) {
        WmLog.d(TAG, "createFacebookAuthData");
        WmAuthData fbAuthData = WmAuthData.createAuthData(WmAuthProvider.FACEBOOK);
        fbAuthData.putAuthData("accessToken", fbAccessToken);
        fbAuthData.putAuthData("fbUserId", fbUserId);
        return fbAuthData;
    }

    public static WmAuthData createTwitterAuthData(String twitterConsumerKey, String twitterConsumerSecret,
            String twitterAccessToken, String twitterAccessTokenSecret, String twitterUserId) {
        WmLog.d(TAG, "createTwitterAuthData");
        WmAuthData twitterAuthData = WmAuthData.createAuthData(WmAuthProvider.TWITTER);
        twitterAuthData.putAuthData("consumerKey", twitterConsumerKey);
        twitterAuthData.putAuthData("consumerSecret", twitterConsumerSecret);
        twitterAuthData.putAuthData("accessToken", twitterAccessToken);
        twitterAuthData.putAuthData("accessTokenSecret", twitterAccessTokenSecret);
        twitterAuthData.putAuthData("twitterUserId", twitterUserId);
        return twitterAuthData;
    }

    public static WmAuthData createWemeAuthData(String clientId, String clientSecret, String uuid, String accessToken,
            String expiresIn, String memberNo) {
        WmLog.d(TAG, "createWemeAuthData");
        WmAuthData wemeAuthData = WmAuthData.createAuthData(WmAuthProvider.WEME);
        wemeAuthData.putAuthData("wemeClientId", clientId);
        wemeAuthData.putAuthData("wemeClientSecret", clientSecret);
        wemeAuthData.putAuthData("uuid", uuid);
        wemeAuthData.putAuthData("accessToken", accessToken);
        wemeAuthData.putAuthData("wemeMemberNo", memberNo);
        wemeAuthData.putAuthData("expires_in", expiresIn);
        return wemeAuthData;
    }

    public static WmAuthData createNaverAuthData(String clientId, String clientSecret, String naverAccessToken,
            String naverRefreshToken, String expiresIn, String naverUserId) {
        WmLog.d(TAG, "createNaverAuthData");
        WmAuthData naverAuthData = WmAuthData.createAuthData(WmAuthProvider.NAVER);
        naverAuthData.putAuthData("accessToken", naverAccessToken);
        naverAuthData.putAuthData("naverUserId", naverUserId);
        naverAuthData.putAuthData("refresh_token", naverRefreshToken);
        naverAuthData.putAuthData("expires_in", expiresIn);
        naverAuthData.putAuthData("naverClientId", clientId);
        naverAuthData.putAuthData("naverClientSecret", clientSecret);
        return naverAuthData;
    }

    public static WmAuthData createGoogleAuthData(String accessToken, String refreshToken, String expiresIn,
            String googleUserId, String clientId, String clientSecret) {
        WmLog.d(TAG, "createGoogleAuthData");
        WmAuthData googleAuthData = WmAuthData.createAuthData(WmAuthProvider.GOOGLE);
        googleAuthData.putAuthData("accessToken", accessToken);
        googleAuthData.putAuthData("googleUserId", googleUserId);
        googleAuthData.putAuthData("refresh_token", refreshToken);
        googleAuthData.putAuthData("expires_in", expiresIn);
        googleAuthData.putAuthData("googleClientId", clientId);
        googleAuthData.putAuthData("googleClientSecret", clientSecret);
        return googleAuthData;
    }

    public static WmAuthData createBandAuthData(String accessToken, String userId, String clientId,
            String clientSecret) {
        WmLog.d(TAG, "createBandAuthData");
        WmAuthData bandAuthData = WmAuthData.createAuthData(WmAuthProvider.BAND);
        bandAuthData.putAuthData("accessToken", accessToken);
        bandAuthData.putAuthData("bandUserId", userId);
        bandAuthData.putAuthData("bandClientId", clientId);
        bandAuthData.putAuthData("bandClientSecret", clientSecret);
        return bandAuthData;
    }

    public static WmAuthData createYahooJPAuthData(String accessToken, String userid, String clientId,
            String expiresIn, String refreshToken, String idToken, String nonce) {
        WmLog.d(TAG, "createYahooJPAuthData");
        WmAuthData yahooJpAuthData = WmAuthData.createAuthData(WmAuthProvider.YAHOOJP);
        yahooJpAuthData.putAuthData("accessToken", accessToken);
        yahooJpAuthData.putAuthData("yahoojpIdToken", idToken);
        yahooJpAuthData.putAuthData("yahoojpUserId", userid);
        yahooJpAuthData.putAuthData("yahoojpClientId", clientId);
        yahooJpAuthData.putAuthData("expires_in", expiresIn);
        // Key names differ between providers: Weme, Naver, Google and Yahoo JP store expiry under
        // "expires_in", Naver and Google store the refresh token under "refresh_token", but Yahoo
        // JP uses "refreshToken", so readers must ask for the exact key each factory writes.
        yahooJpAuthData.putAuthData("refreshToken", refreshToken);
        yahooJpAuthData.putAuthData("yahoojpNonce", nonce);
        return yahooJpAuthData;
    }

    public void putAuthData(String key, String value) {
        // Only the key is passed to WmLog.d, not the value.
        WmLog.d(TAG, "putAuthData: " + key);
        this.authDataMap.put(key, value);
    }

    public String getAuthData(String key) {
        return this.authDataMap.get(key);
    }

    public String getAuthProvider() {
        return this.authDataMap.get(AUTH_PROVIDER_KEY);
    }

    /**
     * Builds a fresh LinkedHashMap on each call in the same order; edits to it leave this instance
     * unchanged, so changes must go through putAuthData.
     */
    public Map<String, String> getAuthDataMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.putAll(this.authDataMap);
        return map;
    }

    /**
     * Prints every entry, including the token and secret values the factories stored.
     */
    @Override
    public String toString() {
        return "WmAuthData [authDataMap=" + authDataMap + "]";
    }

}
