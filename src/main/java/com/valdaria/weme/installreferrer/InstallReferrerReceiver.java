/*
 * Captures an install referrer string from a broadcast, stores it raw in preferences, and later
 * turns it back into key/value parameters on demand. Reads form a chain: getOfferId and getTrackId
 * call getReferrerMap, which calls getReferrerDecodedString, which calls getReferrerString. Each
 * step returns null when the step below yields nothing. Decoding and parsing are redone on every
 * read rather than cached.
 */
package com.valdaria.weme.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {
	private static final String TAG = "InstallReferrerReceiver";
	
	/**
	 * Preference name under which the referrer is saved with the key "referrer"; removeReferrer
	 * passes the same name.
	 */
	private static final String PREF_NAME = "ReferrerParams";
	
	private static final String KEY_OFFER_ID = "offer_id";
	private static final String KEY_TRACK_ID = "track_id";
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		WmLog.d(TAG, "onReceive: " + intent);
		// Only intents carrying extras are inspected, and a null or empty referrer is ignored, so
		// any previously stored value is kept.
		if ( intent.getExtras() != null ) {
			String referrer = intent.getStringExtra("referrer");
			WmLog.d(TAG, "onReceive: catch referrer " + referrer);
			if ( referrer == null || TextUtils.isEmpty(referrer) )
				;
			else
				saveReferrer(context, referrer);
		}
	}
	
	public static void saveReferrer(Context context, String referrer) {
		WmLog.d(TAG, "saveReferrer: " + referrer);
		PreferenceUtil.setString(context, PREF_NAME, "referrer", referrer);
	}
	
	public static void removeReferrer(Context context) {
		WmLog.d(TAG, "removeReferrer");
		PreferenceUtil.remove(context, PREF_NAME);
	}
	
	public static String getReferrerString(Context context) {
		WmLog.d(TAG, "getReferrerString");
		String referrer = PreferenceUtil.getString(context, PREF_NAME, "referrer");
		if ( referrer == null || TextUtils.isEmpty(referrer) )
			WmLog.e(TAG, "getReferrerString: Not Found referrer");
		return referrer;
	}
	
	public static String getReferrerDecodedString(Context context) {
		WmLog.d(TAG, "getReferrerDecodedString");
		String referrer = getReferrerString(context);
		if ( referrer == null || TextUtils.isEmpty(referrer) )
			return null;
		try {
			// Percent-escapes are decoded on read, not on save, e.g.
			// "offer_id%3D12%26track_id%3Dab" becomes "offer_id=12&track_id=ab".
			return URLDecoder.decode(referrer, "UTF8");
		} catch (UnsupportedEncodingException e) {
			WmLog.e(TAG, "getReferrerDecodedString: failed to decode referrer", e);
			e.printStackTrace();
			return null;
		}
	}
	
	public static Map<String, String> getReferrerMap(Context context) {
		WmLog.d(TAG, "getReferrerMap");
		String referrer = getReferrerDecodedString(context);
		if ( referrer == null || TextUtils.isEmpty(referrer) )
			return null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Example: "offer_id=12&track_id=ab" gives {offer_id=12, track_id=ab}; a repeated key
			// keeps its last value. A piece without "=" yields a one-element array, so
			// paramString[1] throws, the catch logs it, and the whole map is null.
			String[] datas = referrer.split("&");
			for(String data: datas) {
				String[] paramString = data.split("=");
				map.put(paramString[0], paramString[1]);
			}
			return map;
		} catch (Exception e) {
			WmLog.e(TAG, "Failed to parse referrer: "+ referrer);
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getOfferId(Context context) {
		WmLog.d(TAG, "getOfferId");
		Map<String, String> referrerParam = getReferrerMap(context);
		if( referrerParam == null )	return null;
		// Null when no referrer is stored, parsing failed, or the referrer has no offer_id
		// parameter.
		return referrerParam.get(KEY_OFFER_ID);
	}
	
	public static String getTrackId(Context context) {
		WmLog.d(TAG, "getTrackId");
		Map<String, String> referrerParam = getReferrerMap(context);
		if( referrerParam == null )	return null;
		return referrerParam.get(KEY_TRACK_ID);
	}
}
