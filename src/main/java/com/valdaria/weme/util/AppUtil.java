/*
 * Resolves an app identifier to installed activities so callers can check whether it is installed,
 * read its version or launch it; it also opens arbitrary URLs, checks whether this app owns the
 * top task and ends the current process. Every identifier-based method builds the same thing: it
 * appends "://" when no scheme delimiter is present, wraps the result in an ACTION_VIEW intent and
 * asks the PackageManager for default activities. The version getters go through getPackageInfo,
 * and launchApp calls isInstalled before building its own intent. Exceptions are logged and turned
 * into false, 0, "" or null.
 */
package com.valdaria.weme.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;

import java.util.List;

/**
 * App Utility
 * 
 */
public final class AppUtil {
	private static final String TAG = "AppUtil";
	
	private AppUtil() { }
	
	private static final String SCHEME_DELIMETER = "://";
	
	/**
	 * Provide a boolean check for an app is installed
	 * @param context A context instance
	 * @param applicationUri application uri
	 * @return true if application is installed and false if not
	 */
	public static boolean isInstalled(Context context, String applicationUri) {
		
		WmLog.d(TAG, "isInstalled: " + applicationUri);
		
		// A null context is rejected before the try block, so it never reaches getPackageManager.
		if (null == context) {
			return false;
		}
		
		try {
			
			if (TextUtils.isEmpty(applicationUri)) {
				return false;
			}
			
			String tmpApplicationUri = applicationUri;
			if (!applicationUri.contains(SCHEME_DELIMETER)) {
				tmpApplicationUri += SCHEME_DELIMETER;
			}
			
			Uri uri = Uri.parse(tmpApplicationUri);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			PackageManager pm = context.getPackageManager();
			// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
			// ones an implicit startActivity can reach.
			List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			
			if (null == list) {
				// does not installed
				WmLog.d(TAG, "isInstalled: " + applicationUri + " returns false");
				return false;
			}
			
			// One handler from any package is enough, so a list of 1 gives true and an empty list
			// gives false.
			final boolean result = list.size() > 0;
			
			WmLog.d(TAG, "isInstalled: " + applicationUri + " returns " + result);
			return result;
			
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		
		// Reached only when the lookup threw.
		return false;
	}
	
	/**
	 * Runs the same resolution as isInstalled and returns the PackageInfo for the package of the
	 * first matching activity, or null when nothing matches or any step fails.
	 */
	private static PackageInfo getPackageInfo(Context context, String applicationUri) {
		
		WmLog.d(TAG, "getPackageInfo: " + applicationUri);
		
		if (null == context) {
			return null;
		}
		
		try {
			if (TextUtils.isEmpty(applicationUri)) {
				return null;
			}
			
			String tmpApplicationUri = applicationUri;
			if (!applicationUri.contains(SCHEME_DELIMETER)) {
				tmpApplicationUri += SCHEME_DELIMETER;
			}
			
			Uri uri = Uri.parse(tmpApplicationUri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			if (null == list) {
				return null;
			}
			
			if (list.size() > 0) {
				// When several apps handle the URI, the first entry in the PackageManager's order
				// decides whose version is reported.
				ResolveInfo info = list.get(0);
				
				// Flags of 0 request no extra sections, which is enough for versionCode and
				// versionName; a NameNotFoundException is caught below and gives null.
				return pm.getPackageInfo(info.activityInfo.packageName, 0);
			}
			
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		
		return null;
	}
	
	/**
	 * Get version code from the application
	 * @param context A context instance
	 * @param applicationUri application uri
	 * @return version code, if not installed, returns 0.
	 */
	public static int getAppVersionCode(Context context, String applicationUri) {
		
		WmLog.d(TAG, "getAppVersionCode: " + applicationUri);
		
		try {
			
			// A null result covers every failure in getPackageInfo, including an empty identifier,
			// no handler and exceptions.
			PackageInfo info = getPackageInfo(context, applicationUri);
			
			if (null != info) {
				// if installed
				final int versionCode = info.versionCode;
				WmLog.d(TAG, "getAppVersionCode> " + versionCode);
				return versionCode;
			}
			
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		
		// not installed
		return 0;
	}
	
	/**
	 * Get version name from the application
	 * @param context A context instance
	 * @param applicationUri application uri
	 * @return version name, if not installed, returns "".
	 */
	public static String getAppVersionName(Context context, String applicationUri) {

		WmLog.d(TAG, "getAppVersionName: " + applicationUri);
		
		try {
			
			PackageInfo info = getPackageInfo(context, applicationUri);
			
			if (null != info) {
				// if installed
				String versionName = info.versionName;
				// The package may declare no version name, so null is normalised to "", the same
				// value returned for an app that is not installed.
				if (null == versionName) {
					versionName = "";
				}
				WmLog.d(TAG, "getAppVersionName> " + versionName);
				return versionName;
			}
			
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		
		// not installed
		return "";
	}
	
	/**
	 * Returns true as soon as startActivity has been called, and false when nothing handles the
	 * URI or launching threw.
	 */
	public static boolean launchApp(Context context, String applicationUri) {
		WmLog.d(TAG, "launchApp: " + applicationUri);
		
		try {
			// isInstalled returns false for an empty or null identifier, so the contains call
			// below never sees null.
			if (isInstalled(context, applicationUri)) {
				
				String tmpApplicationUri = applicationUri;
				if (!applicationUri.contains(SCHEME_DELIMETER)) {
					tmpApplicationUri += SCHEME_DELIMETER;
				}
				
				Uri uri = Uri.parse(tmpApplicationUri);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	
	        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	// NEW_TASK is required when the context is not an Activity, and SINGLE_TOP reuses
	        	// the target activity if it is already on top of its task.
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		
	            context.startActivity(intent);
	            
	            return true;
			}
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		
		return false;
	}
	
	/**
	 * Does no handler check first, so a URL nothing can open makes startActivity throw, and a null
	 * url makes parsing throw; both are caught and only logged.
	 */
	public static void launchViewer(Context context, String url) {
		WmLog.d(TAG, "launchViewer: " + url);
		try {
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		    
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * Kills the calling process itself, so no code after this call runs in it.
	 */
	public static void killAppProcess() {
		
		WmLog.d(TAG, "killAppProcess()");
		final int pid = Process.myPid();
		Process.killProcess(pid);
		
	}
	
	
	/**
	 * Compares the package of the top activity in the most recent task with this app's package,
	 * ignoring case; an empty task list makes get(0) throw, and that case, like any other failure,
	 * gives false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAppForeground(Context context) {
		
		try {
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> services = activityManager.getRunningTasks(1);
			
			ComponentName componentName = services.get(0).topActivity;
			String packageName = componentName.getPackageName();
			
			WmLog.d(TAG, "isAppForeground: " + packageName);
			return context.getPackageName().equalsIgnoreCase(packageName);
			
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
		}
		
		return false;
	}
}
