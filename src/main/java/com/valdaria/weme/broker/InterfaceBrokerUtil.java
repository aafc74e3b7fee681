/*
 * Builds the JSON response strings that broker handlers return. Each response has the uri, an
 * optional requestId, and an "error" object holding the code plus an optional domain and desc.
 * Success responses are the same shape, with WmError's success result in the error object. The
 * overloads all go through makeResponseJSONString. The detail variant merges its extra data into
 * the error object instead of the top level.
 */
package com.valdaria.weme.broker;

import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.broker.WmInterfaceBrokerRegistry.WmInterfaceBrokerRequestParameter;

import java.util.Map;

import org.json.simple.JSONObject;

public class InterfaceBrokerUtil {
	private static final String TAG = "InterfaceBrokerUtil";
	
	private InterfaceBrokerUtil() {
	}

	public static String makeSuccessResponseJSONString(String uri, String requestId) {
		return makeSuccessResponseJSONString(uri, requestId, null);
	}

	public static String makeSuccessResponseJSONString(String uri, String requestId,Map<String, Object> params) {
		WmError successResult = WmError.getSuccessResult(WmInterfaceBroker.DOMAIN);
		return makeResponseJSONString(uri, requestId, successResult, params);
	}

	public static String makeResponseJSONString(String uri, String requestId,WmError error) {
		return makeResponseJSONString(uri, requestId, error, null);
	}

	@SuppressWarnings("unchecked")
	public static String makeResponseJSONString(String uri, String requestId,WmError  error, Map<String, Object> params) {
		JSONObject responseJSON = new JSONObject();
		responseJSON.put(WmInterfaceBrokerRequestParameter.URI, uri);
		// A null or empty requestId leaves the key out entirely, which is how sync responses omit
		// it.
		if (!TextUtils.isEmpty(requestId)) {
			responseJSON.put(WmInterfaceBrokerRequestParameter.REQUESTID, requestId);
		}
		JSONObject errorJsonObject = new JSONObject();
		errorJsonObject.put("code", error.getCode());
		if (error.getDomain() != null) {
			errorJsonObject.put("domain",error.getDomain());
		}
		if (error.getDescription() != null) {
			errorJsonObject.put("desc",error.getDescription());
		}
		responseJSON.put("error", errorJsonObject);
		if (params != null) {
			// Extra params go at the top level after the error object, so a params key named
			// "uri", "requestId" or "error" overwrites the value set above.
			responseJSON.putAll(params);
		}
		String responseJSONString = responseJSON.toJSONString();
		WmLog.d(TAG, "makeResponseJSONString: " + responseJSONString);
		return responseJSONString;
	}
	
	@SuppressWarnings("unchecked")
	public static String makeResponseJSONStringWithErrorDetail(String uri, String requestId,WmError error, Map<String, Object> detailData) {
		JSONObject responseJSON = new JSONObject();
		responseJSON.put(WmInterfaceBrokerRequestParameter.URI, uri);
		if (!TextUtils.isEmpty(requestId)) {
			responseJSON.put(WmInterfaceBrokerRequestParameter.REQUESTID, requestId);
		}
		JSONObject errorJsonObject = new JSONObject();
		errorJsonObject.put("code", error.getCode());
		if (error.getDomain() != null) {
			errorJsonObject.put("domain",error.getDomain());
		}
		if (error.getDescription() != null) {
			errorJsonObject.put("desc",error.getDescription());
		}
		if (detailData != null) {
			errorJsonObject.putAll(detailData);
		}
		responseJSON.put("error", errorJsonObject);
		
		String responseJSONString = responseJSON.toJSONString();
		WmLog.d(TAG, "makeResponseJSONString: " + responseJSONString);
		return responseJSONString;
	}

	/**
	 * Shortcut for the WM_ERR_NOT_INITIALIZED response under the broker's domain.
	 */
	public static String getNotInitializedSDKError(String uri,String requestId) {
		WmLog.d(TAG, "getNotInitializedSDKError: " + uri);
		WmError error = WmError.getResult(WmInterfaceBroker.DOMAIN, 
				WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED);
		return makeResponseJSONString(uri, requestId, error);
	}



}
