/*
 * Reads the pixel width and height of the activity's default display. Each call fills a fresh
 * DisplayMetrics, so it reflects the display's current size.
 */
package com.valdaria.weme.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in pixels.
 */
public final class DisplayUtil {

	private DisplayUtil() {
	}

	public static int getDisplayWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
