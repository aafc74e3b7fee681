/*
 * Loads the ending-popup promotion for the current game from the banner service and wraps the
 * response for callers. getEndingPopupPromotion checks initialization, login and gate test status
 * in that order and reports the first failure at once. Otherwise it goes to a pool thread where,
 * under the class lock, it sends the request only if no response is cached, then builds a wrapper
 * on success. Every result, success or failure, reaches the caller on the UI thread through
 * performEndingPopupCallback. The cached response is shared by all callers until
 * expireEndingPopupPromotion clears it, and the instance accessors read fields from its
 * endingBannerInfo map.
 */
package com.valdaria.weme.promotion;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.service.TonicService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class WmPromotionEndingPopup extends PromotionObject {

	private static final String TAG = "WmPromotionEndingPopup";
	private static final String DOMAIN = "PromotionEndingPopup";

	public interface WmEndingPopupPromotionCallback {
		void onResult(WmError result, WmPromotionEndingPopup promotionEndingPopup);
	}

	// Cached until expireEndingPopupPromotion() is called
	private static ResponseData responseData;

	/**
	 * Instances are made only from a successful cached response. Missing sections are just logged,
	 * not rejected, so the accessors below must cope with a null endingBannerInfo or
	 * recommendGameList.
	 */
	private WmPromotionEndingPopup(Map response) {
		super(response);
		WmLog.d(TAG, "WmPromotionEndingPopup: " + response);
		if (getObject("endingBannerInfo") == null) {
			WmLog.e(TAG, "endingBannerInfo is null");
		}
		if (getObject("recommendGameList") == null) {
			WmLog.e(TAG, "recommendGameList is null");
		}
	}

	/**
	 * A null callback is allowed: the checks and the request still run, but the result is dropped.
	 */
	public static void getEndingPopupPromotion(final WmEndingPopupPromotionCallback callback) {
		WmLog.d(TAG, "getEndingPopupPromotion");
		if (WmCore.getInstance() == null) {
			WmLog.d(TAG, "getEndingPopupPromotion: Not Initialized");
			performEndingPopupCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED),
					null);
			return;
		} else if (!WmCore.getInstance().isAuthorized()) {
			WmLog.d(TAG, "getEndingPopupPromotion: Not Login");
			performEndingPopupCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE),
					null);
			return;
		} else if (WmCore.getInstance().getGateInfo().getClient().getStatus() == WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_TEST) {
			WmLog.d(TAG, "getEndingPopupPromotion: client Status Test");
			performEndingPopupCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PROMOTION),
					null);
			return;
		}

		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				WmPromotionEndingPopup promotionEndingPopup = null;

				// The class lock is the same one expireEndingPopupPromotion takes, so the cache
				// cannot be cleared between the null check and its use, and concurrent callers
				// share one request instead of each sending their own.
				synchronized (WmPromotionEndingPopup.class) {
					// A failed response is cached as well, so later calls report the same failure
					// without a new request until the cache is expired.
					if (responseData == null) {
						WmLog.d(TAG, "getEndingPopupPromotion: request ending popup promotion data");
						responseData = requestEndingPopupPromotion();
					}

					WmLog.d(TAG, "getEndingPopupPromotion: response: " + responseData.getResult());
					if (responseData.getResult().isSuccess()) {
						// Each call builds a new wrapper around the same cached response map.
						promotionEndingPopup = new WmPromotionEndingPopup((Map) responseData.getResponse());
						performEndingPopupCallback(callback, responseData.getResult(), promotionEndingPopup);
					} else {
						WmLog.e(TAG, "getEndingPopupPromotion: failed to load ending popup promotion");
						performEndingPopupCallback(callback, responseData.getResult(), promotionEndingPopup);
					}
				}
			}
		});
	}

	public final static void expireEndingPopupPromotion() {
		synchronized (WmPromotionEndingPopup.class) {
			responseData = null;
		}
	}

	/**
	 * The id is read from "exposeId" and cast to Long, so a missing key yields null rather than a
	 * default.
	 */
	public Long getPromotionId() {
		Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (endingBannerInfo == null) {
			return null;
		}
		return (Long) endingBannerInfo.get("exposeId");
	}

	/**
	 * Portrait maps to "vertical" and landscape to "horizontal"; a null orientation returns null.
	 */
	public String getImageUrl(WmPromotionExpose.WmPromotionDisplayOrientation orientation) {
		Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (endingBannerInfo == null) {
			return null;
		}

		if (orientation == WmPromotionExpose.WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
			return (String) endingBannerInfo.get("vertical");
		} else if (orientation == WmPromotionExpose.WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_LANDSCAPE) {
			return (String) endingBannerInfo.get("horizontal");
		}
		return null;
	}

	public WmPromotionExpose.WmPromotionRunType getRunType() {
		Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (endingBannerInfo == null) {
			return null;
		}
		// An unrecognized or missing "runTypeOnClick" value makes getLaunchType return null.
		return WmPromotionExpose.WmPromotionRunType.getLaunchType((String) endingBannerInfo.get("runTypeOnClick"));
	}

	public String getLinkUrl() {
		Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (endingBannerInfo == null) {
			return null;
		}
		return (String) endingBannerInfo.get("link");
	}

	public String getMarketUrl() {
		Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (endingBannerInfo == null) {
			return null;
		}
		return (String) endingBannerInfo.get("linkMarket");
	}

	public String getUrlScheme() {
		Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (endingBannerInfo == null) {
			return null;
		}
		return (String) endingBannerInfo.get("linkScheme");
	}

	public Map<String, Object> getEndingBannerInfo() {
		return (Map<String, Object>) getObject("endingBannerInfo");
	}

	public ArrayList<Map<String, Object>> getRecommendGameList() {
		return (ArrayList<Map<String, Object>>) getObject("recommendGameList");
	}

	/**
	 * Runs only on the pool thread with the class lock held, so callers wait on the lock while the
	 * request is in flight. For example, a game id of "123" gives the path "ending/games/123" on
	 * service "banner/1.0".
	 */
	private final static ResponseData requestEndingPopupPromotion() {
		WmLog.d(TAG, "EndingPopupPromotionService");
		String url = "banner";
		String serviceUrl = "banner/1.0";
		String path = String.format("%s/games/%s", "ending", WmCore.getInstance().getGameId());

		Map<String, Object> body = new LinkedHashMap();
		body.put("method", "GET");

		ResponseData responseData = TonicService.requestWeme(url, serviceUrl, path, body, null, null);
		WmLog.d("EndingPopupPromotionService", "requestEndingPopupPromotion: " + responseData);
		return responseData;
	}

	/**
	 * Posting to the UI thread lets callers update views directly from onResult. A null callback
	 * skips the post entirely.
	 */
	private final static void performEndingPopupCallback(final WmEndingPopupPromotionCallback callback,
			final WmError result, final WmPromotionEndingPopup promotionEndingPopup) {
		if (callback != null) {
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onResult(result, promotionEndingPopup);

				}
			});
		}
	}
}
