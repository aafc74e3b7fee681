package com.valdaria.weme.util;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;

import java.util.Locale;

/**
 * Locale Utility
 * 
 */
public final class LocaleUtil {
	
	private static final String TAG = "LocaleUtil";
	
	private LocaleUtil() { }
	
	/**
	 * get the country code from the network, falling back to the device locale
	 * @param context A context instance
	 * @return country code or "ZZ" if none
	 */
	public static String getCountry(Context context) {
		String country = TelephonyUtil.getNetworkCountryCode(context);
		
		// A network value of "ZZ" counts as unknown, like an empty one, so the device locale is
		// used instead.
		if (TextUtils.isEmpty(country) || "ZZ".equalsIgnoreCase(country)) {
			// get from device
			country = DeviceUtil.getCountry();
		}
		
		if (TextUtils.isEmpty(country)) {
			country = "ZZ";
		}
		
		return country;
	}
	
	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		// The code is lowercase, e.g. "en". It can be empty for a locale with no language.
		String languageCode = locale.getLanguage();
		
		WmLog.v(TAG, "getLanguageCode: " + languageCode);
		return languageCode;
	}
}
