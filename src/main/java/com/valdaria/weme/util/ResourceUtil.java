/*
 * Looks up app resources by name and type at run time rather than by generated id, then loads
 * strings, layouts, colors, drawables or xml parsers, and also opens asset streams. Each resource
 * lookup goes through getResourceId, and a result of 0 short-circuits to a fallback: "" for
 * strings, null for views, drawables and parsers, and -1 for colors. Load failures are logged
 * through WmLog instead of being thrown.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdaria.weme.WmLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 리소스 정보를 관리하는 유틸리티 클래스
 *
 */
public final class ResourceUtil {
	private static final String TAG = "ResourceUtil";
	
	public static String getString(Context context, int rid) {
		// An id of 0 means the name was not found, so an empty string is returned without calling
		// the framework.
		if (rid == 0) {
			return "";
		}
		
		try {
			return context.getString(rid);
		} catch (Resources.NotFoundException e) {
			WmLog.e(TAG, e.toString(), e);
			// A nonzero id that still cannot be loaded yields this fixed text instead.
			return "Not Defined String";
		}
	}
	
	public static String getString(Context context, String name) {
		return getString(context, getResourceId(context, name, "string"));
	}
	
	/**
	 * The format arguments fill the string's placeholders, so "%1$d items" with 5 gives "5 items".
	 */
	public static String getString(Context context, String name, Object... format) {
		int rid = getResourceId(context, name, "string");
		if (rid == 0) {
			return "";
		}
		
		try {
			return context.getString(rid, format);
		} catch (Resources.NotFoundException e) {
			WmLog.e(TAG, e.toString(), e);
			return "Not Defined String";
		}
	}
	
	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}
	
	public static View getLayout(Context context, String name) {
		int rid = getResourceId(context, name, "layout");
		if (rid == 0) {
			return null;
		}

		try {
			// With a null parent, the inflated root gets no layout params from a parent and is not
			// attached anywhere.
			return LayoutInflater.from(context).inflate(rid, null);
		} catch (InflateException e) {
			WmLog.e(TAG, e.toString(), e);
			return null;
		}
	}
	
	public static View getLayout(Context context, String name, ViewGroup parent, boolean attachToRoot) {
		int rid = getResourceId(context, name, "layout");
		if (rid == 0) {
			return null;
		}

		try {
			return LayoutInflater.from(context).inflate(rid, parent, attachToRoot);
		} catch (InflateException e) {
			WmLog.e(TAG, e.toString(), e);
			return null;
		}
	}
	
	public static int getColor(Context context, String name) {
		int rid = getResourceId(context, name, "color");
		if (rid == 0) {
			return -1;
		}

		try {
			return context.getResources().getColor(rid);
		} catch (Resources.NotFoundException e) {
			WmLog.e(TAG, e.toString(), e);
			return -1;
		}
	}
	
	public static Drawable getDrawable(Context context, String name) {
		int rid = getResourceId(context, name, "drawable");
		if (rid == 0) {
			return null;
		}

		try {
			return context.getResources().getDrawable(rid);
		} catch (Resources.NotFoundException e) {
			WmLog.e(TAG, e.toString(), e);
			return null;
		}
	}

	public static XmlResourceParser getXml(Context context, String name) {
		int rid = getResourceId(context, name, "xml");
		if (rid == 0) {
			return null;
		}

		try {
			return context.getResources().getXml(rid);
		} catch (Resources.NotFoundException e) {
			WmLog.e(TAG, e.toString(), e);
			return null;
		}
	}
	
	/**
	 * Returns null when the context is null or the asset cannot be opened. The caller owns the
	 * returned stream and must close it.
	 */
	public static InputStream openAsset(Context context, String filename) {
		if (context == null) {
			return null;
		}
		
		try {
			return context.getAssets().open(filename);
		} catch (IOException e) {
			WmLog.e(TAG, e.toString(), e);
			return null;
		}
	}
	
	// kind: resource type name, e.g. string, drawable, layout, color, xml
	public static int getResourceId(Context context, String name, String kind) {
		// Returns 0 for a null context or an empty name or kind. getIdentifier also returns 0 when
		// nothing matches, so callers treat 0 as not found. The search covers only the app's own
		// package.
		if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(kind)) {
			return 0;
		}
		
		return context.getResources().getIdentifier(name, kind, context.getPackageName());
	}
}
