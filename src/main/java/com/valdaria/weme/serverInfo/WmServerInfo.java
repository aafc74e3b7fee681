/*
 * Looks up per-zone server addresses from the "wm_server_list" property list and exposes each one
 * through a string getter. The static factory parses the list, picks the dictionary named by the
 * zone, and wraps it. The getters then read single keys from that flat string map and return null
 * for absent keys.
 */
package com.valdaria.weme.serverInfo;

import android.content.Context;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.PListParser;

import java.util.HashMap;

public final class WmServerInfo {

	private static final String TAG = "WmServerInfo";
	private HashMap<String, String> serverZoneInfoData;

	private WmServerInfo(HashMap<String, String> serverZoneInfoData) {
		this.serverZoneInfoData = serverZoneInfoData;
	}

	/**
	 * Parses the list on every call, so a caller that needs several values should keep the
	 * instance. Returns null only if the parser gives no root; an unknown zone yields an instance
	 * over a null map.
	 */
	public static WmServerInfo getServerInfoWithServerZone(Context context, WmCommonTypes.WmServerZone zone) {
		WmLog.i(TAG, "getServerInfoWithServerZone: " + zone);
		HashMap<String, Object> rootDict = (HashMap<String, Object>) new PListParser(context, "wm_server_list").root;
		if (rootDict != null) {
			return new WmServerInfo((HashMap<String, String>) rootDict.get(zone.getName()));
		}
		return null;
	}

	public String getWemeGate() {
		return serverZoneInfoData.get("weme_gate");
	}

	public String getWemeDeviceAuth() {
		return serverZoneInfoData.get("weme_device_auth");
	}

	public String getWemeDeviceChange() {
		return serverZoneInfoData.get("weme_device_change");
	}

	public String getWemeTerms() {
		return serverZoneInfoData.get("weme_terms");
	}

	public String getWemeAgreement() {
		return serverZoneInfoData.get("weme_agreement");
	}

	public String getWemePlatformView() {
		return serverZoneInfoData.get("weme_platformview");
	}

	public String getWemePaymentStatement() {
		return serverZoneInfoData.get("weme_paymentstatement");
	}

	public String getWemeEndingPopupOtherGamesView() {
		return serverZoneInfoData.get("weme_endingpopup_othergamesview");
	}

	public String getWemeInviteFriend() {
		return serverZoneInfoData.get("weme_invite_friend");
	}

	public String getWemeTracking() {
		return serverZoneInfoData.get("weme_tracking");
	}

	public String getWemeCountryCode() {
		return serverZoneInfoData.get("weme_country_code");
	}
}
