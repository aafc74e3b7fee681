/*
 * Reports device facts such as OS version, MAC address, Android ID and foreground state, and
 * derives two identifiers from them. getDeviceKey combines getMacAddressWithRetry, which calls
 * getMacAddress up to five times, with getAndroidId and hashes the pair. getMacAddress and
 * generateUUID cache their results in one preference set named after TAG, so later calls return
 * the stored value.
 */
package com.valdaria.weme;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.NetworkUtil;
import com.valdaria.weme.util.PreferenceUtil;
import com.valdaria.weme.util.VersionUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public final class WmSystem {
	
	private static final String TAG = "WmSystem";
	private static final String PREF_NAME = TAG;

	private WmSystem() {
		
	}
	
	public static String getOSVersion() {
		String value = VersionUtil.getOSVersion();
		WmLog.d(TAG, "getOSVersion: " + value);
		return value;
	}
	
	public static String getOSMajorVersion() {
		return VersionUtil.getOSMajorVersion();
	}
	
	/**
	 * A value found in the preference set is returned without asking NetworkUtil; a newly read
	 * address is cached only when non-empty, so a failed read is tried again on the next call.
	 */
	public static String getMacAddress(final Context pContext) { 	        	
		String macAddress = PreferenceUtil.getString(pContext, PREF_NAME, "MAC_ADDRESS");
		if (macAddress == null) {
			macAddress = NetworkUtil.getMacAddress(pContext);
			if (!TextUtils.isEmpty(macAddress)) {
				PreferenceUtil.setString(pContext, PREF_NAME, "MAC_ADDRESS", macAddress);
			}
		}
		WmLog.d(TAG, "getMacAddress: " + macAddress);
        return macAddress;  	
	}
	
	public static String getMacAddressWithRetry(final Context pContext) {
		// get mac address
		final WifiManager wifiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
		// Set only when this method itself switched Wi-Fi on, so the finally block turns Wi-Fi off
		// only in that case and leaves a radio that was already on untouched.
		boolean isWifiEnabled = false;
		try {
			String result;
			// retry 5 times
			for(int i = 1; i <= 5; i++) {
				result = WmSystem.getMacAddress(pContext);

				// An empty or null address turns Wi-Fi on if needed and waits 100 ms before the
				// next attempt; after five misses the loop ends and an empty string is returned.
				if("".equals(result) || result == null) {
					if(wifiManager.isWifiEnabled() == false) {
						wifiManager.setWifiEnabled(true);
						isWifiEnabled = true;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					continue;
				} else {
					return result;
				}
			}
		} finally {
			if(isWifiEnabled == true) {
				wifiManager.setWifiEnabled(false);
			}
		}
		return "";
	}
	
	public static String getAndroidId(final Context pContext) {
		String androidId = Settings.Secure.getString(pContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		WmLog.d(TAG, "getAndroidId: " + androidId);
        return androidId;
	}
	
	/**
	 * Returns the SHA-1 of the MAC address followed by the Android ID as 40 lowercase hex
	 * characters, or an empty string when no MAC address is available or hashing throws.
	 */
	public static String getDeviceKey(final Context pContext) {
		String macAddress = WmSystem.getMacAddressWithRetry(pContext);
		WmLog.d(TAG, "macAddress: " + macAddress);
		
		if (TextUtils.isEmpty(macAddress)) {
			WmLog.e(TAG, "Failed to get Mac Address in getDeviceKey");
			return "";
		}
		
		String androidId = WmSystem.getAndroidId(pContext);
		WmLog.d(TAG, "androidId: " + androidId);
		if (androidId == null) {
			androidId = "";
		}

		try {
			String str = macAddress + androidId;
			
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			
			byte[] buffer; 
			buffer = str.getBytes("UTF-8");
			byte[] hash = digest.digest(buffer);
		    BigInteger bigInt = new BigInteger(1,hash);
		    String deviceKey = bigInt.toString(16).toLowerCase();
		    
		    int expectedLength = 40;
		 
		    int currentLength = expectedLength - deviceKey.length();
		    if (currentLength > 0) {
		        // BigInteger.toString(16) drops leading zero digits, so a hash starting with byte
		        // 0x00 gives 38 characters; currentLength is then 2 and "%02d%s" puts "00" before
		        // the key, restoring 40.
		        String zeroPadding = String.format("%0"+currentLength+"d%s",0,deviceKey);
		        deviceKey = zeroPadding;
		    }
		    WmLog.d(TAG, "getDeviceKey: " + deviceKey);
			return deviceKey;
		} catch (Exception e) {
			WmLog.e(TAG, "Failed to generate device key", e);
		}
		return "";
	}
	
	/**
	 * A random UUID is created and stored on the first call, and the same value is returned
	 * afterwards until that preference is removed.
	 */
	public static String generateUUID(final Context pContext) {
		String uuid = PreferenceUtil.getString(pContext, PREF_NAME, "UUID");
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			PreferenceUtil.setString(pContext, PREF_NAME, "UUID", uuid);
		}
		
		WmLog.d(TAG, "generateUUID: " + uuid);
		return uuid;
	}
	
	public static boolean isAppForeground(final Context pContext) {
		boolean isForeground = AppUtil.isAppForeground(pContext);
		WmLog.d(TAG, "isAppForeground: " + isForeground);
		return isForeground;
	}
}
