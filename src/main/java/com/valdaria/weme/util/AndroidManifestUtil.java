package com.valdaria.weme.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdaria.weme.WmLog;

import java.util.List;

/**
 * Checks of what the host application's AndroidManifest.xml declares and grants.
 */
public final class AndroidManifestUtil {
	private static final String TAG = "AndroidManifestUtil";

	private AndroidManifestUtil() {
	}

	/** True when the manifest declares an activity of that class name. */
	public static boolean checkActivity(Context context, String className) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (info.activities != null) {
				for (ActivityInfo activity : info.activities) {
					if (className.equals(activity.name)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			WmLog.e(TAG, "checkActivity", e);
		}
		WmLog.e(TAG, "checkActivity: not declared: " + className);
		return false;
	}

	/** True when the permission is granted to the application. */
	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** True when every permission of the list is granted. */
	public static boolean checkPermissions(Context context, List<String> permissions) {
		for (String permission : permissions) {
			if (!checkPermission(context, permission)) {
				WmLog.e(TAG, "checkPermissions: not granted: " + permission);
				return false;
			}
		}
		return true;
	}
}
