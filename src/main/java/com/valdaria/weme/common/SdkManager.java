/*
 * Holds SDK-wide state in static fields: the Context given to initialize and the SDK version.
 * initialize stores the context first, then checks the required permissions and reads the version
 * from an XML resource. The version lookup reads resources through the stored context, so that
 * order has to stay. Until a wemeSDK entry is found, the version stays at its default.
 */
package com.valdaria.weme.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.AndroidManifestUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK를 설정한다.
 */
public final class SdkManager {
	private static final String TAG = "SdkManager";

	private static final String OS_NAME = "android";
	private static final String DEFAULT_SDK_VERSION = "1.6.0";

	private static Context context;
	/**
	 * Stays 1.6.0 unless the version resource has a component named wemeSDK.
	 */
	private static String sdkVersion = DEFAULT_SDK_VERSION;

	public static void initialize(Context context) {
		// Must be set before loadSdkVersionFile, which reads resources through this field.
		SdkManager.context = context;
		checkAndroidVersion();
		checkPermissions(context);
		loadSdkVersionFile();

		WmLog.i(TAG, "SDK Version: " + sdkVersion);
	}

	/**
	 * True once initialize has been called with a non-null context.
	 */
	public static boolean isInitialized() {
		return context != null;
	}

	public static String getOSName() {
		return OS_NAME;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static Context getContext() {
		return context;
	}

	private SdkManager() {
	} // This class cannot be initialized.

	private static void checkAndroidVersion() {
		WmLog.d(TAG, "checkAndroidVersion: " + Build.VERSION_CODES.FROYO);
	}

	// SDK가 동작하는데 필요한 Permission들이 있는지 확인한다.
	private static void checkPermissions(Context context) {
		WmLog.d(TAG, "checkPermissions");

		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.INTERNET");
		permissions.add("android.permission.ACCESS_WIFI_STATE");
		permissions.add("android.permission.CHANGE_WIFI_STATE");
		permissions.add("android.permission.ACCESS_NETWORK_STATE");

		// Throws IllegalStateException listing all four permissions when the check fails, so
		// initialize stops before the version is loaded.
		if (!AndroidManifestUtil.checkPermissions(context, permissions)) {
			throw new IllegalStateException("Check Permission: " + permissions);
		}
	}

	// weme_sdk_version.xml 파일을 파싱해서 SDK Version을 가져온다.
	private static void loadSdkVersionFile() {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no such resource exists, which leaves the default version.
		int resId = res.getIdentifier("weme_sdk_version", "xml", context.getPackageName());

		if (resId == 0) {
			return;
		}

		XmlResourceParser parser = res.getXml(resId);
		try {
			int parserEvent = parser.getEventType();
			// Walks every parser event; if several component tags are named wemeSDK, the last one
			// wins, and a missing version attribute sets sdkVersion to null.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("component")) {
						String name = parser.getAttributeValue(null, "name");
						String version = parser.getAttributeValue(null, "version");
						WmLog.d(TAG, "Version name=" + name + ", version=" + version);
						if ("wemeSDK".equalsIgnoreCase(name)) {
							sdkVersion = version;
						}
					}
				}
				parserEvent = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are logged and swallowed, keeping whatever version was set before the
			// failure.
			WmLog.e(TAG, e.toString(), e);
		} catch (IOException e) {
			WmLog.e(TAG, e.toString(), e);
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		} finally {
			if (parser != null) {
				// The parser is closed whether or not parsing succeeded.
				parser.close();
			}
		}
	}
}
