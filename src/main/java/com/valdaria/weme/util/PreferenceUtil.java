/*
 * Static wrappers over SharedPreferences. Each method opens the named preference file in private
 * mode, then reads, writes or deletes one key or the whole file. Writes use commit, which
 * completes before the method returns, so a later read through these methods sees the new value.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sharedpreference 유틸
 * 편의를 위해 getter, setter를 구현하였으며, 
 * 삭제를 위해서는 remove(), removeKey() 메소드를 사용
 */
public final class PreferenceUtil {
	
	/**
	 * The private constructor keeps the class static-only.
	 */
	private PreferenceUtil() {};
	private static final int PREFERENCES_MODE = Context.MODE_PRIVATE;
	
	public static boolean contains(Context context, String preferenceName, String key) {
		SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
		return sp.contains(key);
	}
	
	/**
	 * A missing key reads as false.
	 */
	public static boolean getBoolean(Context context, String preferenceName, String key) {
		return getBoolean(context, preferenceName, key, false);
	}
	
	public static boolean getBoolean(Context context, String preferenceName, String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * Each setter opens its own editor and commits a single key.
	 */
	public static void setBoolean(Context context, String preferenceName, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
		SharedPreferences.Editor editSp = sp.edit();
		editSp.putBoolean(key, value);
		editSp.commit();
    }
	
    /**
     * A missing key reads as null.
     */
    public static String getString(Context context, String preferenceName, String key) {
    	SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
    	return sp.getString(key, null);
    }
    
    public static String getString(Context context, String preferenceName, String key, String defValue) {
    	SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
    	return sp.getString(key, defValue);
    }
    
    public static void setString(Context context, String preferenceName, String key, String value) {
    	SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
    	SharedPreferences.Editor editSp = sp.edit();
		editSp.putString(key, value);
		editSp.commit();
    }
    
    /**
     * Clears every key in the named file. removeKey deletes a single entry instead.
     */
    public static void remove(Context context, String preferenceName) {
    	SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
    	SharedPreferences.Editor editSp = sp.edit();
    	editSp.clear();
    	editSp.commit();
    }
    
    public static void removeKey(Context context, String preferenceName, String key) {
    	SharedPreferences sp = context.getSharedPreferences(preferenceName, PREFERENCES_MODE);
    	SharedPreferences.Editor editSp = sp.edit();
    	editSp.remove(key);
    	editSp.commit();
    }
}
