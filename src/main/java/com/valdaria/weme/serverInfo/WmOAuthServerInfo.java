/*
 * Gives typed access to OAuth settings loaded from the "wm_oauth" property list. The parsed root
 * is a map keyed by server zone name, and one zone's map is kept. Each provider getter takes that
 * provider's sub-map and wraps it in a WmOauthProviderInfo, whose getters read single string
 * fields. Nothing is cached: every call to the static factory parses the list again, and every
 * provider getter builds a new wrapper.
 */
package com.valdaria.weme.serverInfo;

import android.content.Context;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.util.PListParser;

import java.util.HashMap;

public final class WmOAuthServerInfo {

	private static final String TAG = "WmOAuthServerInfo";
	private HashMap<String, Object> oauthServerInfoData;

	private WmOAuthServerInfo(HashMap<String, Object> oauthServerInfoData) {
		this.oauthServerInfoData = oauthServerInfoData;
	}

	/**
	 * Returns null only when the parser yields no root. A zone with no entry still produces an
	 * instance, which wraps a null map. The casts are unchecked, so values that are not maps fail
	 * with ClassCastException here or in the getters.
	 */
	public static WmOAuthServerInfo getServerInfoWithServerZone(Context context, WmCommonTypes.WmServerZone zone) {
		HashMap<String, Object> rootDict = (HashMap<String, Object>) new PListParser(context, "wm_oauth").root;
		if (rootDict != null) {
			return new WmOAuthServerInfo((HashMap<String, Object>) rootDict.get(zone.getName()));
		}
		return null;
	}

	public WmOauthProviderInfo getWeme() {
		// Each provider key names a nested dictionary of strings under the zone. A missing
		// provider gives a wrapper over null.
		return new WmOauthProviderInfo((HashMap<String, String>) oauthServerInfoData.get("weme"));
	}

	public WmOauthProviderInfo getFacebook() {
		return new WmOauthProviderInfo((HashMap<String, String>) oauthServerInfoData.get("facebook"));
	}

	public WmOauthProviderInfo getTwitter() {
		return new WmOauthProviderInfo((HashMap<String, String>) oauthServerInfoData.get("twitter"));
	}

	public WmOauthProviderInfo getGoogle() {
		return new WmOauthProviderInfo((HashMap<String, String>) oauthServerInfoData.get("google"));
	}

	public WmOauthProviderInfo getNaver() {
		return new WmOauthProviderInfo((HashMap<String, String>) oauthServerInfoData.get("naver"));
	}

	public WmOauthProviderInfo getYahooJP() {
		return new WmOauthProviderInfo((HashMap<String, String>) oauthServerInfoData.get("yahoojp"));
	}

	/**
	 * This is an inner class, so each instance keeps a reference to the WmOAuthServerInfo that
	 * created it.
	 */
	public final class WmOauthProviderInfo {

		private HashMap<String, String> providerInfoData;

		private WmOauthProviderInfo(HashMap<String, String> providerInfoData) {
			this.providerInfoData = providerInfoData;
		}

		/**
		 * Each getter returns the raw string for one key, or null when the provider's dictionary
		 * lacks that key.
		 */
		public String getProvider() {
			return providerInfoData.get("provider");
		}

		public String getResponse_type() {
			return providerInfoData.get("response_type");
		}

		public String getAuthorize_URL() {
			return providerInfoData.get("authorize_URL");
		}

		public String getRequest_token_URL() {
			return providerInfoData.get("request_token_URL");
		}

		public String getAccess_token_URL() {
			return providerInfoData.get("access_token_URL");
		}

		public String getRefresh_token_URL() {
			return providerInfoData.get("refresh_token_URL");
		}

		public String getRedirect_URL() {
			return providerInfoData.get("redirect_URL");
		}

		public String getCookie_URL() {
			return providerInfoData.get("cookie_URL");
		}

		public String getSignature_method() {
			return providerInfoData.get("signature_method");
		}

		public String getUser_info_URL() {
			return providerInfoData.get("user_info_URL");
		}
	}
}
