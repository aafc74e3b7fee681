package com.valdaria.weme.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.UiThreadManager;

import java.util.Locale;

/**
 * Device Utility
 * 
 */
public final class DeviceUtil {
	
	private static final String TAG = "DeviceUtil";
	
	private DeviceUtil() { }
	
	/**
	 * Get the device model name, 
	 * ex: SM-G920K, GT-I9100T, etc
	 * @return device model name, or blank if none
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	/**
	 * get value from 'Locale.getCountry()'
	 * @return country code or "ZZ" if none
	 */
	public static String getCountry() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		
		WmLog.v(TAG, "getCountry: " + country);
		
		// A locale with no region gives an empty country. "ZZ" is the unknown marker that
		// LocaleUtil also checks for.
		if (TextUtils.isEmpty(country)) {
			country = "ZZ";
		}
		
		return country;
	}
	
	public static void setClipboardText(final Context context, final String lable, final String text) {
		
		// The clipboard is set on the UI thread, so this method may return before the clip is in
		// place.
		UiThreadManager.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData text2Clipboard = ClipData.newPlainText(lable, text);
				clipboardManager.setPrimaryClip(text2Clipboard);
			}
		});
	}
}
