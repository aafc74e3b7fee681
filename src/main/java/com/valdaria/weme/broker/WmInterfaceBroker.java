package com.valdaria.weme.broker;

import android.app.Activity;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.broker.WmInterfaceBrokerRegistry.WmInterfaceBrokerAsyncHandler;
import com.valdaria.weme.broker.WmInterfaceBrokerRegistry.WmInterfaceBrokerRequestParameter;
import com.valdaria.weme.broker.WmInterfaceBrokerRegistry.WmInterfaceBrokerSyncHandler;
import com.valdaria.weme.common.UiThreadManager;

import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Provides the capability to register native functions and call functions
 * 
 */
public class WmInterfaceBroker {
	
	private static final String TAG ="WmInterfaceBroker";
	public static final String DOMAIN = "WmInterfaceBroker";
	
	static{
		WmInterfaceBrokerRegistry.initialize();
	}

	private WmInterfaceBroker() {

	}
	
	/**
	 * Asynchronous request
	 * The request json must have the following format:
	 * [uri]: The uri of the interface
	 * [requestId]: The Request executing of uri 
	 * [params]: json object. the format depends on corresponding uri
	 * 
	 * @param activity
	 * @param requestJSONString 	json string which contains a uri and a parameters
	 * @param callback				delivers the json string to web browser 
	 */
	public static void requestAsync(Activity activity,String requestJSONString, final WmInterfaceBrokerCallback callback) {
		WmLog.d(TAG, "requestAsync: " + requestJSONString);
		String requestId = null;
		String uri = null;
		try {
			// A null or non-JSON string yields null here and throws below, which ends in the
			// WM_ERR_PARSING_FAILURE response.
			JSONObject requestJSON = (JSONObject) JSONValue.parse(requestJSONString);
			uri = (String) requestJSON.get(WmInterfaceBrokerRequestParameter.URI);
			@SuppressWarnings("unchecked")
			Map<String, Object> parameter = (Map<String, Object>)requestJSON.get(WmInterfaceBrokerRequestParameter.PARAMETER);
			requestId = (String)requestJSON.get(WmInterfaceBrokerRequestParameter.REQUESTID);
			WmLog.d(TAG, "requestAsync requestId: " + requestId );
			WmInterfaceBrokerAsyncHandler handler = WmInterfaceBrokerRegistry.getAsyncInterfaceHandler(uri);
			if (handler != null) {
				handler.handle(activity,uri,requestId, parameter,callback);
			} else {
				// An unregistered uri, including a missing one, gets error WM_ERR_NOT_SUPPORTED and
				// echoes the requestId.
				final String response = InterfaceBrokerUtil.makeResponseJSONString(uri, requestId, 
						WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported interface: "+uri));
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(response);
					}
				});
			}
		} catch (Exception e) {
			// Also catches exceptions thrown by the handler itself, which are then reported as a
			// JSON parsing error. uri and requestId are echoed only if they were read before the
			// failure.
			WmLog.d(TAG, "handleAsyncRequest: " +requestJSONString, e);
			final String response = InterfaceBrokerUtil.makeResponseJSONString(uri==null?"":uri, requestId, 
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, "json parsing error: "+requestJSONString));
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onResponse(response);
				}
			});
		}
	}

	/**
	 * Synchronous request
	 * The request json must have the following format:
	 * [uri]: The uri of the interface
	 * [requestId]: The Request executing of uri 
	 * [params]: json object. the format depends on corresponding uri
	 * 
	 * @param activity
	 * @param requestJSONString 	json string which contains a uri and a parameters
	 * @return json string to web browser  
	 */
	public static String requestSync(Activity activity,String requestJSONString) {
		WmLog.d(TAG, "requestSync: " +requestJSONString);
		String uri = null;
		try {
			JSONObject requestJSON = (JSONObject) JSONValue.parse(requestJSONString);
			uri = (String) requestJSON.get(WmInterfaceBrokerRequestParameter.URI);
			@SuppressWarnings("unchecked")
			Map<String, Object> parameter = (Map<String, Object>)requestJSON.get(WmInterfaceBrokerRequestParameter.PARAMETER);
			WmInterfaceBrokerSyncHandler syncInterfaceHandler = WmInterfaceBrokerRegistry.getSyncInterfaceHandler(uri);
			if (syncInterfaceHandler != null) {
				String handle = syncInterfaceHandler.handle(activity, uri, parameter);
				WmLog.d(TAG, "requestSync returns " + handle);
				return handle;
			} else {
				return InterfaceBrokerUtil.makeResponseJSONString(uri, null, 
						WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported interface: "+uri));
			}
		} catch (Exception e) {
			// Handler exceptions are also reported here as a parsing error, WM_ERR_PARSING_FAILURE.
			WmLog.d(TAG, "handleSyncRequest: " +requestJSONString, e);
			return InterfaceBrokerUtil.makeResponseJSONString(uri==null?"":uri, null, 
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, "json parsing error: "+requestJSONString));
		}
	}
	
	public static interface WmInterfaceBrokerCallback{
		void onResponse(String jsonData);
	}
}
