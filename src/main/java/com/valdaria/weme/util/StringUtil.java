/*
 * Text helpers built around UTF-8. They read an input stream into a string, build and split URL
 * query strings, URL-encode values and convert between strings and bytes. makeRequestUrl joins a
 * base URL with the output of makeRequestParamString, which encodes each value through
 * getDefaultEncodingString. Failures are logged and turned into null or the unchanged input rather
 * than thrown.
 */
package com.valdaria.weme.util;

import android.text.TextUtils;

import com.valdaria.weme.WmLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** 
 * 문자열 관련 유틸리티
 */
public final class StringUtil {
	private static final String TAG = "StringUtils";
	
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	private StringUtil() {
		// prevent creation of utility class instance
	}

	/**
	 * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n". On a read
	 * error the text read so far is returned. The stream is closed whenever the input is non-null.
	 */
	public static String convertStreamToString(InputStream is) {
		WmLog.d(TAG, "convertStreamToString: " + is);
		if (is == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(is, StringUtil.DEFAULT_CHARSET));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			WmLog.e(TAG, "IOException", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				WmLog.e(TAG, "IOException", e);
			}
		}
		return sb.toString();
	}

	public static String makeRequestUrl(String url, Map<String, String> params) {
		if (url == null) {
			return null;
		} else if (params == null) {
			return url;
		}

		StringBuilder result = new StringBuilder();
		result.append(url);

		// Chooses the separator: "?" when the URL has none, and "&" when it already has a query
		// that does not end in "?" or "&". For example, "/p" with {a=1} gives "/p?a=1", and
		// "/p?x=2" gives "/p?x=2&a=1". With empty params and no "?", the result ends in "?".
		if (!url.contains("?")) {
			result.append("?");
		} else if (!params.isEmpty() && !url.endsWith("?") && !url.endsWith("&")) {
			result.append("&");
		}

		return result.append(StringUtil.makeRequestParamString(params)).toString();
	}

	public static String makeRequestParamString(Map<String, String> params) {
		if (params == null) {
			return "";
		}

		StringBuilder buffer = new StringBuilder();
		boolean isFirst = true;
		// Pairs follow the map's iteration order. Keys are written as they are and only values are
		// encoded; a null value gives "key=".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				buffer.append('&');
			}
			buffer.append(entry.getKey());
			buffer.append('=');
			if (entry.getValue() == null) {
				buffer.append("");
			} else {
				buffer.append(StringUtil.getDefaultEncodingString(entry.getValue()));
			}
		}

		return buffer.toString();
	}

	/**
	 * Uses form encoding, so a space becomes "+" and "&" becomes "%26". On failure the input is
	 * returned unchanged.
	 */
	public static String getDefaultEncodingString(String str) {
		try {
			return URLEncoder.encode(str, StringUtil.DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			WmLog.e(TAG, e.toString(), e);
			return str;
		}
	}
	
	public static String getStringForMap(Map<String, String> data, String key) {
		// Returns null both for a missing key and for a key mapped to null.
		return data.containsKey(key) ? data.get(key) : null;
	}

	public static byte[] convertStringToBytes(String s) {
		// Null or empty input gives null rather than an empty array.
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		try {
			return s.getBytes(DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			WmLog.e(TAG, "convertStringToBytes: " + s, e);
		}
		return null;
	}

	/**
	 * convert bytes to string
	 * 
	 * @param b
	 * @return String
	 */
	public static String convertBytesToString(byte[] b) {
		if (b == null) {
			return null;
		}
		try {
			return new String(b, DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			WmLog.e(TAG, "convertBytesToString: " + b, e);
		}
		return null;
	}
	
	
	/**
	 * URL-encode using "UTF-8"
	 * 
	 * @param str 
	 * @return String
	 */
	public static String getUrlEncodedString(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			WmLog.e(TAG, e.toString(), e);
			return str;
		}
	}
	
	/**
	 * Splits on "&" and then on "=", keeping only parts with exactly one name and one value, which
	 * are not decoded. For example, "a=1&b&c=2=3&d=" gives {a=1}, since "d=" splits to a single
	 * element. A repeated name keeps its last value at its first position in the insertion-ordered
	 * map.
	 */
	public static Map<String, String> parseQueryString(String q) {
	       String[] params = q.split("&");
	       Map<String, String> map = new LinkedHashMap<String, String>();
	       for(String param : params){
	           String[] keyVal = param.split("=");
	           if( keyVal.length == 2 ){
	               map.put(keyVal[0], keyVal[1]);
	           }
	       }
	       return map;
	   }
}
