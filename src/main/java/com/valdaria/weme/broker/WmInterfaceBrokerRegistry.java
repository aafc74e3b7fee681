/*
 * Holds two static uri-to-handler tables, one for async handlers and one for sync handlers, each
 * guarded by its own lock. Registration ignores an empty uri or a null handler. Registering a uri
 * again replaces the earlier handler. Lookups return null for an unknown uri, which
 * WmInterfaceBroker answers with WM_ERR_NOT_SUPPORTED. initialize is invoked from
 * WmInterfaceBroker's static initializer, so it runs once when that class loads.
 */
package com.valdaria.weme.broker;

import android.app.Activity;
import android.text.TextUtils;

import com.valdaria.weme.WmLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class provides the function to register the native functions for web browser
 * 
 */
public class WmInterfaceBrokerRegistry {
	private static final String TAG = "WmInterfaceBrokerRegistry";
	/**
	 * LinkedHashMap is not synchronized, so every read and write below locks on the map itself;
	 * iteration would follow registration order.
	 */
	private static final Map<String,WmInterfaceBrokerAsyncHandler> asyncHandlerMap = new LinkedHashMap<String, WmInterfaceBrokerRegistry.WmInterfaceBrokerAsyncHandler>();
	private static final Map<String,WmInterfaceBrokerSyncHandler> syncHandlerMap = new LinkedHashMap<String, WmInterfaceBrokerRegistry.WmInterfaceBrokerSyncHandler>();

	private WmInterfaceBrokerRegistry() {
	}

	static void initialize() {
		WemeInterfaceBrokerManager.intialize();
	}

	/**
	 * Register async interface handler
	 * 
	 * @param uri
	 * @param handler
	 */
	public static void registerAsyncInterface(String uri,WmInterfaceBrokerAsyncHandler handler) {
		WmLog.d(TAG, "registerAsyncInterface: " + uri);
		if (TextUtils.isEmpty(uri)) {
			WmLog.e(TAG, "uri is null");
			return;
		}
		if (handler == null) {
			WmLog.e(TAG, "handler is null");
			return;
		}
		synchronized (asyncHandlerMap) {
			asyncHandlerMap.put(uri, handler);
		}
	}

	/**
	 * Removing a uri that was never registered has no effect.
	 */
	private static void unregisterAsyncInterface(String uri) {
		WmLog.d(TAG, "unregisterAsyncInterface: " + uri);
		if (TextUtils.isEmpty(uri)) {
			WmLog.e(TAG, "uri is null");
			return;
		}
		synchronized (asyncHandlerMap) {
			asyncHandlerMap.remove(uri);
		}
	}
	/**
	 * Register sync interface handler
	 * 
	 * @param uri
	 * @param handler
	 */
	public static void registerSyncInterface(String uri,WmInterfaceBrokerSyncHandler handler) {
		WmLog.d(TAG, "registerSyncInterface: " + uri);
		if (TextUtils.isEmpty(uri)) {
			WmLog.e(TAG, "uri is null");
			return;
		}
		if (handler == null) {
			WmLog.e(TAG, "handler is null");
			return;
		}
		synchronized (syncHandlerMap) {
			syncHandlerMap.put(uri, handler);
		}
	}

	private static void unregisterSyncInterface(String uri) {
		WmLog.d(TAG, "unregisterSyncInterface: " + uri);
		if (TextUtils.isEmpty(uri)) {
			WmLog.e(TAG, "uri is null");
			return;
		}
		synchronized (syncHandlerMap) {
			syncHandlerMap.remove(uri);
		}
	}
	
	/**
	 * A null uri finds nothing, because registration never stores a null or empty key.
	 */
	static WmInterfaceBrokerAsyncHandler getAsyncInterfaceHandler(String uri) {
		synchronized (asyncHandlerMap) {
			return asyncHandlerMap.get(uri);
		}
	}
	
	static WmInterfaceBrokerSyncHandler getSyncInterfaceHandler(String uri) {
		synchronized (syncHandlerMap) {
			return syncHandlerMap.get(uri);
		}
	}

	/**
	 * Once a handler is found, the broker sends nothing further itself, so this handler is
	 * responsible for calling the callback.
	 */
	public static interface WmInterfaceBrokerAsyncHandler {
		void handle(Activity activity,String uri,String requestId,Map<String,Object> parameter,final WmInterfaceBroker.WmInterfaceBrokerCallback callback);
	}
	
	/**
	 * The returned string is passed straight back to the caller as the response.
	 */
	public static interface WmInterfaceBrokerSyncHandler {
		String handle(Activity activity,String uri,Map<String,Object> parameter);
	}
	
	/**
	 * Top-level member names read from each request JSON; the parameters object is stored under
	 * "params".
	 */
	public static class WmInterfaceBrokerRequestParameter {
		public static final String URI = "uri";
		public static final String REQUESTID = "requestId";
		public static final String PARAMETER ="params";

	}

}
