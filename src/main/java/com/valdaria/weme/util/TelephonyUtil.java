/*
 * Reads the line number, operator name and network country from the system TelephonyManager. It
 * substitutes fixed strings when the manager or a value is missing.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;

/**
 * Telephony 관련 유틸
 * 
 */
public final class TelephonyUtil {
	private static final String TAG = "TelephonyUtil";
	
	private TelephonyUtil() {
		
	}
	
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Passes through whatever the manager reports, which may be null or empty.
		return tm.getLine1Number();
	}
	
	public static String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperatorName;
	     if (tm != null) {
	    	 networkOperatorName = tm.getNetworkOperatorName();
	    	 // A null name becomes "unknown". An empty name is returned as it is.
	    	 if(networkOperatorName == null) {
	    		 WmLog.e(TAG, "[getNetworkOperatorName] networkOperatorName is null");
	    		 networkOperatorName="unknown";
	    	 } 
	    	 	WmLog.d(TAG, "[getNetworkOperatorName] networkOperatorName: "+ networkOperatorName);
	    	 	return networkOperatorName;
	     } else {    	    
	    	 WmLog.d(TAG, "[getNetworkOperatorName] TelephonyManager is null");
	    	 return "unknown";
	     }
	}
	
	/**
	 * Tm.getNetworkCountryIso()
	 * 
	 */
	public static String getNetworkCountryCode(Context context) {
		String operator = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a missing manager and a null or empty ISO code yield "ZZ", so this method returns a
		// non-empty string in every case.
		if(tm==null){
			WmLog.e(TAG, "[getNetworkCountryCode] getNetworkCountryIso is null");
			operator = "ZZ";
		}else{
			operator = tm.getNetworkCountryIso();	
			if(TextUtils.isEmpty(operator)) {
				operator = "ZZ";
				WmLog.e(TAG, "[getNetworkCountryCode] getNetworkCountryIso is null");
			}else {
				WmLog.d(TAG, "[getNetworkCountryCode] getNetworkCountryIso : " + operator);
			}
		} 		
		return operator;
	}
}
