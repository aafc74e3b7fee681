package com.valdaria.weme.util;

import android.os.Build;

/**
 * Version of the Android OS.
 */
public final class VersionUtil {

	private VersionUtil() {
	}

	/** For example "14". */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The part before the first dot: "4.4.2" gives "4". */
	public static String getOSMajorVersion() {
		String version = getOSVersion();
		int dot = version.indexOf('.');
		return dot < 0 ? version : version.substring(0, dot);
	}
}
