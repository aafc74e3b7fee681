/*
 * Builds and sends the promotion requests to the WeME server: fetching promotion info, reporting
 * an action code, a click or a batch of exposes, and closing a completed promotion. Each method
 * formats a path from the operation name and the player key from WmCore, and puts the HTTP method
 * in a header map. It passes body or query values to TonicService.requestWeme with a fixed scheme
 * and version, and returns its ResponseData unchanged. The calls block, so WmPromotion and
 * WmPromotionCompleted run them on ThreadPoolManager threads. intialize must store a Context
 * first, since device key lookups and the image cache cleanup read it.
 */
package com.valdaria.weme.promotion;

import android.content.Context;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.service.TonicService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PromotionService {
	
	private static final String TAG       = "PromotionService";
	private static final String VERSION   = "whitewine/2.0";
	private static final String SCHEME    = "promotion";

	/**
	 * Static and shared by every request and by WmPromotion for app-install checks; stays null
	 * until intialize runs, and a later call replaces it.
	 */
	private static Context context;

	/**
	 * WmPromotion matches these codes case-insensitively. A matching action is sent through action
	 * at most once per parse and kept out of the action list, and the first-login one only when
	 * AuthService reports a first login.
	 */
	public static final String EXECUTE_FIRST_LOGIN = "firstlogin";
	public static final String EXECUTE_LOGIN = "login";

	private PromotionService() { }

	public static void intialize(Context context) {
		PromotionService.context = context;
	}
	
	static Context getContext() {
		return context;
	}
	
	/**
	 * A GET, so values go as query parameters, not a body. Example: game id "g1" and player key
	 * "p9" give the path "info/games/g1/playerkeys/p9".
	 */
	static ResponseData info() {
		WmLog.d(TAG, "info");
		String pathFormat = "%s/games/%s/playerkeys/%s";
		WmCore core = WmCore.getInstance();
		String domain = core.getConfiguration().getDomain();
		String mac = WmSystem.getDeviceKey(getContext());
		String path = String.format(pathFormat, "info", core.getGameId(), core.getPlayerKey());
		String marketCode = core.getConfiguration().getMarketCode();
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("domain", domain);
		paramMap.put("os", "android");
		paramMap.put("market", marketCode);
		paramMap.put("displaytype", "android_hdpi");
		paramMap.put("mac", mac);
		Map<String, Object> headerMap = new LinkedHashMap<String, Object>();
		headerMap.put("method", "GET");
		ResponseData responseData = TonicService.requestWeme(SCHEME, VERSION, path, headerMap, null, paramMap);
		WmLog.d(TAG, "info: " + responseData);
		return responseData;
	}

	/**
	 * Sent by WmPromotion on a pool thread for the login and first-login codes; there the response
	 * is only logged.
	 */
	static ResponseData action(final String actionCode) {
		WmLog.d(TAG, "action: " + actionCode);
		String pathFormat = "%s/games/%s/playerkeys/%s";
		WmCore core = WmCore.getInstance();
		String mac = WmSystem.getDeviceKey(getContext());
		String path = String.format(pathFormat, "action", core.getGameId(), core.getPlayerKey());
		Map<String, Object> headerMap = new LinkedHashMap<String, Object>();
		headerMap.put("method", "POST");
		Map<String, Object> bodyMap = new LinkedHashMap<String, Object>();
		bodyMap.put("actionCode", actionCode);
		bodyMap.put("mac", mac);
		ResponseData responseData = TonicService.requestWeme(SCHEME, VERSION, path, headerMap, bodyMap, null);
		WmLog.d(TAG, "action: " + responseData);
		return responseData;
	}

	/**
	 * PUT with the promotion id under "promoId" and the device key in the body.
	 */
	public static ResponseData click(final long promotionId) {
		WmLog.d(TAG, "click: " + promotionId);
		String pathFormat = "%s/games/%s/playerkeys/%s";
		WmCore core = WmCore.getInstance();
		String mac = WmSystem.getDeviceKey(getContext());
		String path = String.format(pathFormat, "click", core.getGameId(), core.getPlayerKey());
		Map<String, Object> headerMap = new LinkedHashMap<String, Object>();
		headerMap.put("method", "PUT");
		Map<String, Object> bodyMap = new LinkedHashMap<String, Object>();
		bodyMap.put("promoId", promotionId);
		bodyMap.put("mac", mac);
		ResponseData responseData = TonicService.requestWeme(SCHEME, VERSION, path, headerMap, bodyMap, null);
		WmLog.d(TAG, "click: " + responseData);
		return responseData;
	}

	/**
	 * Called from WmPromotion.logExposes with the ids of the given exposes. The list goes into the
	 * body as one value, and no device key is sent; an empty list is still sent.
	 */
	public static ResponseData expose(final List<Long> promotionIds) {
		WmLog.d(TAG, "expose: " + promotionIds);
		String pathFormat = "%s/games/%s/playerkeys/%s";
		WmCore core = WmCore.getInstance();
		String path = String.format(pathFormat, "expose", core.getGameId(), core.getPlayerKey());
		Map<String, Object> headerMap = new LinkedHashMap<String, Object>();
		headerMap.put("method", "PUT");
		Map<String, Object> bodyMap = new LinkedHashMap<String, Object>();
		bodyMap.put("promoIds", promotionIds);
		ResponseData responseData = TonicService.requestWeme(SCHEME, VERSION, path, headerMap, bodyMap, null);
		WmLog.d(TAG, "expose: " + responseData);
		return responseData;
	}

	/**
	 * Called from WmPromotionCompleted.closePromotion as a POST with "promoId" in the body; its
	 * path is "close/playerkeys/" followed by the player key, with no game segment.
	 */
	public static ResponseData close(final long promotionId) {
		WmLog.d(TAG, "close: " + promotionId);
		String pathFormat = "%s/playerkeys/%s";
		WmCore core = WmCore.getInstance();
		String path = String.format(pathFormat, "close", core.getPlayerKey());
		Map<String, Object> headerMap = new LinkedHashMap<String, Object>();
		headerMap.put("method", "POST");
		Map<String, Object> bodyMap = new LinkedHashMap<String, Object>();
		bodyMap.put("promoId", promotionId);
		ResponseData responseData = TonicService.requestWeme(SCHEME, VERSION, path, headerMap, bodyMap, null);
		WmLog.d(TAG, "close: " + responseData);
		return responseData;
	}
}
