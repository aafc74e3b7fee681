/*
 * Reads connection state, the network type name and the Wi-Fi MAC address from system services.
 * The two ConnectivityManager methods treat a missing service or a missing active network as not
 * connected or "unknown". No call is wrapped in a try, so a null context throws.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valdaria.weme.WmLog;

/**
 * Network Utility(Need ACCESS_NETWORK_STATE permission)
 * 
 */
public final class NetworkUtil {
	private static final String TAG = "NetworkUtil";
	
	private NetworkUtil() { }
	
	public static boolean isNetworkConnected(Context context) {
		
		WmLog.d(TAG, "isNetworkConnected()");
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null == connectivityManager) {
			WmLog.e(TAG, "[isNetworkConnected] ConnectivityManager is null");
			return false;
		}
		
		// Null means there is no active default network, for example in airplane mode.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (null == info) {
			WmLog.e(TAG, "[isNetworkConnected] getActiveNetworkInfo is null");
			return false;
		}
		
		// Network info can exist while the network is still connecting, so only a fully connected
		// network gives true.
		boolean connected = info.isConnected();
		
		WmLog.d(TAG, "[isNetworkConnected] ActiveNetworkInfo: " + info.toString());
		WmLog.d(TAG, "[isNetworkConnected] ActiveNetworkInfo: connected=" + connected);
		
		return connected;
	}
	
	public static String getNetworkTypeName(Context context) {
		
		String networkTypeName = "unknown";
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null == connectivityManager) {
			WmLog.e(TAG, "[getNetworkTypeName] ConnectivityManager is null");
			return networkTypeName;
		}
		
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (null == info) {
			WmLog.e(TAG, "[getNetworkTypeName] getActiveNetworkInfo is null");
			return networkTypeName;
		}
		// Gives names such as "WIFI" or "MOBILE"; a null name is replaced with "unknown" below.
		networkTypeName = info.getTypeName();
		WmLog.d(TAG, "[getNetworkTypeName] networkTypeName: " + networkTypeName);
		
		if (null == networkTypeName) {
			networkTypeName = "unknown";
		}
		
		return networkTypeName;
	}
	
	/**
	 * The WifiManager is used without a null check; the result is "" when there is no connection
	 * info or no address, and otherwise whatever the platform exposes.
	 */
	public static String getMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String macAddress = "";
		if (null != info && null != info.getMacAddress()) {
			macAddress = info.getMacAddress();
		}
		
		WmLog.d(TAG, "getMacAddress: " + macAddress);
		return macAddress;
	}
}
