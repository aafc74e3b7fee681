/*
 * Converts between JSON object text and Java maps with the json-simple parser and serializer. The
 * parsing methods return null for empty input or a ParseException, and the serializing methods
 * return null for a null map.
 */
package com.valdaria.weme.util;

import android.text.TextUtils;

import com.valdaria.weme.WmLog;

import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON Utility
 * 
 */
public final class JSONUtil {
	
	private static final String TAG = "JSONUtil";
	
	private JSONUtil() { }
	
	public static Map<String, Object> jsonStringToMap(String jsonString) {
		WmLog.d(TAG, "jsonStringToMap: " + jsonString);
		
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		
		JSONParser parser = new JSONParser();
        try {
        	// The top-level value must be a JSON object such as {"a":1}; for an array like [1,2]
        	// the cast throws ClassCastException, which is not caught here.
        	@SuppressWarnings("unchecked")
			Map<String, Object> map = (JSONObject)parser.parse(jsonString);
            
            return map;
            
        } catch (ParseException e) {
            WmLog.e(TAG, "ParseException", e);
        }
        
        return null;
	}
	
	public static Map<String, String> jsonStringToStringMap(String jsonString) {
		WmLog.d(TAG, "jsonStringToMap: " + jsonString);
		
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		
		JSONParser parser = new JSONParser();
        try {
        	// Values keep the types json-simple produces (Long, Boolean, nested JSONObject) and
        	// are not converted to String, so input should hold only string values.
        	@SuppressWarnings("unchecked")
			Map<String, String> map = (JSONObject)parser.parse(jsonString);
            
            return map;
            
        } catch (ParseException e) {
            WmLog.e(TAG, "ParseException", e);
        }
        
        return null;
	}
	
	public static String mapToJsonString(Map<String, Object> map) {
		WmLog.d(TAG, "mapToJsonString: " + map);
		
		if (null == map) {
			return null;
		}
        // Nested maps and lists inside the map are serialized recursively by JSONValue.
        return JSONValue.toJSONString(map);
	}
	
	public static String stringMapToJsonString(Map<String, String> map) {
		WmLog.d(TAG, "mapToJsonString: " + map);
		
		if (null == map) {
			return null;
		}
		
        return JSONValue.toJSONString(map);
	}
}
