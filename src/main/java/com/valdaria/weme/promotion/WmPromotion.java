package com.valdaria.weme.promotion;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 위미 서버에서 관리되는 프로모션 정보 입니다.
 * <p>
 * 프로모션 정보는 캐시되며, 사용하기 전에 반드시 gate call 이 필요합니다.
 * <p>
 * 캐시된 데이터는 어떤 이유로든 만료될수도 있습니다. 
 * <p>
 * 특별한 경우가 없다면 프로모션 정보를 요청하여주십시요.
 * <p>
 * <p>
 * <p>
 * <p>
 * WmPromotion information managed by the WeME server.
 * <p>
 * Promotion information is cached and information required before using the gate call.
 * <p>
 * Cached data may expire for some reason.
 * <p>
 * Unless special circumstances to request the promotion information.
 *
 *
 */
public class WmPromotion extends PromotionObject {

	private static final String TAG = "WmPromotion";
	private static final String DOMAIN = "Promotion";

	/**
	 * Promotion 정보를 전달하는 콜백입니다.
	 * <p>
	 * <p>
	 * Callback to deliver information Promotion.
	 *
	 *
	 */
	public interface WmPromotionCallback {
		/**
		 * Promotion 요청에 대한 응답결과를 전달합니다.
		 *
		 * @param result Promotion 요청 결과
		 * @param promotion Promotion 정보
		 *
		 *
		 * Delivers the response to the request Promotion.
		 *
		 * @param result Promotion request results
		 * @param promotion Promotion information
		 */
		public void onResult(WmError result, WmPromotion promotion);
	}

	/**
	 * Promotion 로그를 전달하는 콜백입니다.
	 * <p>
	 * <p>
	 * Callback to transfer the log Promotion.
	 *
	 *
	 */
	public interface WmPromotionLogCallback {
		/**
		 * 로그 전송에 대한 응답결과를 전달합니다.
		 *
		 * @param result 로그 전송 결과
		 *
		 *
		 * Transmit the response result for log transmission.
		 *
		 * @param result log transmission results
		 */
		public void onLog(WmError result);
	}

	/**
	 * Written under the class lock by getPromotion and expirePromotion, and without it by
	 * loadPromotion's background task and by createEmptyPromotion.
	 */
	private static WmPromotion cachedPromotion;
	private final List<WmPromotionAction> actionList = new ArrayList<WmPromotionAction>();
	private final List<WmPromotionExpose> bannerExposeList = new ArrayList<WmPromotionExpose>();
	private final List<WmPromotionExpose> popupExposeList = new ArrayList<WmPromotionExpose>();
	private final List<WmPromotionExpose> stationExposeList = new ArrayList<WmPromotionExpose>();
	private final List<WmPromotionCompleted> completedList = new ArrayList<WmPromotionCompleted>();

	/**
	 * The map must contain "actionList", "completeList" and "exposeList"; createEmptyPromotion
	 * supplies all three empty for the test case.
	 */
	private WmPromotion(Map<String, Object> promotionMap) {
		super(promotionMap);
		WmLog.d(TAG, "WmPromotion: " + promotionMap);
		List<Map<String, Object>> jsonActionList = (List<Map<String, Object>>)promotionMap.get("actionList");
		List<Map<String, Object>> jsonCompletedList = (List<Map<String, Object>>)promotionMap.get("completeList");
		List<Map<String, Object>> jsonExposeList = (List<Map<String, Object>>)promotionMap.get("exposeList");

		// These flags make each login-type action send at most once per construction, even if the
		// server lists it more than once. Login-type actions are consumed here and never reach
		// actionList.
		boolean logined = false;
		boolean firstLogined = false;
		for (Map<String, Object> jsonAction : jsonActionList) {
            final WmPromotionAction action = new WmPromotionAction(jsonAction);
            final String actionCode = action.getActionCode();
			if (PromotionService.EXECUTE_FIRST_LOGIN.equalsIgnoreCase(actionCode)) {
				// The first-login action is sent only when AuthService reports a first login.
				boolean isFirstLogin = AuthService.isFirstLogin();
				if (isFirstLogin && !firstLogined) {
					// The request runs on a pool thread, so building the object never waits on the
					// network.
					ThreadPoolManager.run(new Runnable() {

						@Override
						public void run() {
							WmLog.d(TAG, "Send First Login Action: "
									+ PromotionService.action(actionCode));
						}
					});
					firstLogined = true;
				}
			} else if (PromotionService.EXECUTE_LOGIN.equalsIgnoreCase(actionCode)) {
				if (!logined) {
					ThreadPoolManager.run(new Runnable() {

						@Override
						public void run() {
							WmLog.d(TAG, "Send Login Action: " + PromotionService.action(actionCode));
						}
					});
					logined = true;
				}
			}
			else {
				actionList.add(action);
			}
		}

		for (Map<String, Object> jsonCompeleted : jsonCompletedList) {
			WmPromotionCompleted completed = new WmPromotionCompleted(jsonCompeleted);
			completedList.add(completed);
		}

		for (Map<String, Object> jsonExpose : jsonExposeList) {
			WmPromotionExpose expose = new WmPromotionExpose(jsonExpose);

			// First-login exposes whose target app is already installed are dropped before their
			// type is checked.
			if (PromotionService.EXECUTE_FIRST_LOGIN.equalsIgnoreCase(expose.getActionCode())) {
				if (AppUtil.isInstalled(PromotionService.getContext(), expose.getUrlScheme())) {
					WmLog.d(TAG, "Skip First Login Promotion: " + expose);
					continue;
				}
			}

			WmPromotionExpose.WmPromotionExposeType type = expose.getExposeType();
			if (type == WmPromotionExpose.WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_BANNER) {
				bannerExposeList.add(expose);
			} else if (type == WmPromotionExpose.WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_POPUP) {
				popupExposeList.add(expose);
			} else if (type == WmPromotionExpose.WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_ENDING_POPUP) {
				// Ending-popup exposes are logged and dropped.
				WmLog.e(TAG, "This promotion is skipped because of being deprecated : " + expose);
				continue;
			} else if (type == WmPromotionExpose.WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_STATION) {
				// Station exposes are kept only when their app is not installed.
				if (AppUtil.isInstalled(PromotionService.getContext(), expose.getUrlScheme())) {
					WmLog.d(TAG, "This promotion is skipped because of already installed app: " + expose);
					continue;
				} else {
					stationExposeList.add(expose);
				}
			} else {
				// An unknown type aborts construction. In loadPromotion this is caught, so one bad
				// entry fails the whole fetch.
				throw new RuntimeException("Invaild Expose Type: " + type);
			}
		}
	}

	/**
	 * Weme 서버로부터 Banner 및 팝업 프로모션 정보를 요청합니다. 해당 요청의 결과와 메시지는 콜백으로 수신할 수 있습니다.
     * <p>
	 * <p>
	 * Requests to the Weme server information Banner and pop-promotion. The results and message request can be received via the callback.
     * <p>
	 *
	 *
	 * @param callback WmPromotion 관련 응답들을 담은 인스턴스 입니다.
	 *
	 *
	 * @param callback An instance containing the Promotion-related responses.
	 */
	public static void getPromotion(final WmPromotionCallback callback) {
		WmLog.d(TAG, "getPromotion");
		// Checks run in this order: core initialized, player logged in, gate in test status.
		if (WmCore.getInstance() == null) {
			WmLog.d(TAG, "getPromotion: Not Initialized");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED), null);
			return;
		}
		if (!WmCore.getInstance().isAuthorized()) {
			WmLog.d(TAG, "getPromotion: Not Login");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE), null);
			return;
		}
		// In test status an empty promotion replaces the cache and no server call is made.
		if (WmCore.getInstance().getGateInfo().getClient().getStatus() == WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_TEST) {
			WmLog.d(TAG, "getPromotion: client Status Test ");
			createEmptyPromotion();
			performCallback(callback, WmError.getSuccessResult(DOMAIN), cachedPromotion);
			return;
		}
		// The lock covers only the cache check and starting the load; the fetch finishes later on
		// a pool thread.
		synchronized (WmPromotion.class) {
			if (cachedPromotion == null) {
				WmLog.d(TAG, "getPromotion: Get Data");
				loadPromotion(callback);
			} else {
				WmLog.d(TAG, "getPromotion: Return Cached Data");
				performCallback(callback, WmError.getSuccessResult(DOMAIN), cachedPromotion);
			}
		}
	}
	
	/**
	 * 캐시 된 Promotion 정보를 폐기합니다. 
	 * <p>
	 * 본 메서드는 프로모션 정보 요청에 대한 시작을 뜻하는 것은 아닙니다. 
	 * <p>
	 * 요청을 시작하려면 {@code getPromotion(...)} 을 호출하거나 {@code refreshPromotion(...)} 를 호출하십시오.
	 * <p>
	 * <p>
	 * <p>
	 * Expires the information cached Promotion.
	 * <p>
	 * This is not itself the beginning of the promotion information request.
	 * <p>
	 * Call the calls or {@code getPromotion (...)} {@code refreshPromotion (...)} to start the request.
	 *
	 *
	 */
	public static void expirePromotion() {
		synchronized (WmPromotion.class) {
			cachedPromotion = null;
		}
	}
	
	/**
	 * 캐시 된 Promotion 정보를 폐기하고 Weme 서버로부터 Promotion 정보를 다시 받아옵니다.
	 * <p>
	 * <p>
	 * Discards cached Promotion information and get back Promotion information from the Weme server.
	 *
	 *
	 * @param callback WmPromotion 관련 응답들을 담은 인스턴스 입니다.
	 *
	 *
	 * @param callback An instance containing the Promotion-related responses.
	 */
	public static void refreshPromotion(final WmPromotionCallback callback) {
		WmLog.d(TAG, "refreshPromotion");
		// Clearing first forces getPromotion to fetch instead of returning the cached object.
		expirePromotion();
		getPromotion(callback);
	}
	
	/**
	 * Promotion 마다 Action들의 목록을 반환합니다.
	 * <p>
	 * <p>
	 * Returns a list of Action is by Promotion.
	 *
	 *
	 * @return Action들의 목록
	 *
	 *
	 * @return A list of Action
	 */
	public List<WmPromotionAction> getActionList() {
		// Each getter returns a copy, so callers cannot change the cached promotion.
		return new ArrayList<WmPromotionAction>(actionList);
	}
	
	/**
	 * Promotion 마다 배너를 노출 정보의 목록을 반환합니다.
	 * <p>
	 * <p>
	 * Each promotion information returns a list of exposure banners.
	 *
	 *
	 * @return Expose 정보의 목록
	 *
	 *
	 * @return A list of expose information
	 */
	public List<WmPromotionExpose> getBannerExposeList() {
		return new ArrayList<WmPromotionExpose>(bannerExposeList);
	}
	
	/**
	 * Promotion 마다 팝업 노출 정보의 목록을 반환합니다.
	 * <p>
	 * <p>
	 * Each promotion information returns a list of pop-up exposed.
	 *
	 *
	 * @return Expose 정보의 목록
	 *
	 *
	 * @return A list of expose information
	 */
	public List<WmPromotionExpose> getPopupExposeList() {
		return new ArrayList<WmPromotionExpose>(popupExposeList);
	}
	
	/**
	 * Promotion 마다 스테이션 노출 정보의 목록을 반환합니다.
	 * <p>
	 * <p>
	 * Each promotion information returns a list of exposure station.
	 *
	 *
	 * @return Expose 정보의 목록
	 *
	 *
	 * @return A list of expose information
	 */
	public List<WmPromotionExpose> getStationExposeList() {
		return new ArrayList<WmPromotionExpose>(stationExposeList);
	}
	
	/**
	 * Promotion 마다 미션 완료된 정보의 목록을 반환합니다.
	 * <p>
	 * <p>
	 * Returns a list of the mission completed information per Promotion.
	 *
	 *
	 * @return 완료된 정보의 목록
	 *
	 *
	 * @return A list of completed information
	 */
	public List<WmPromotionCompleted> getCompletedList() {
		return new ArrayList<WmPromotionCompleted>(completedList);
	}

	/**
	 * 프로모션 노출 로그를 Weme 서버로 전달합니다. 해당 요청의 결과와 메시지는 콜백으로 수신할 수 있습니다. 
     * <p>
	 * <p>
	 * The Promotion exposure log to forward to the Weme server. The results and message request can be received via the callback.
     * <p>
	 *
	 *
	 * @param promotions WmPromotionExpose 의 리스트
	 * @param callback 로그 요청 결과를 담은 인스턴스를 반환
	 *
	 *
	 * @param promotions List of WmPromotionExpose
	 * @param callback logs the instances containing the requested results
	 */
	public static void logExposes(final List<WmPromotionExpose> promotions, final WmPromotionLogCallback callback) {
		// The list is read on the pool thread, so the caller should not change it after this call.
		// The result reaches the callback on the UI thread.
		ThreadPoolManager.run(new Runnable() {
			
			@Override
			public void run() {
				List<Long> promotionIds = new ArrayList<Long>();
				for (WmPromotionExpose expose : promotions) {
					promotionIds.add(expose.getPromotionId());
				}
				final ResponseData responseData = PromotionService.expose(promotionIds);
				if (callback != null) {
					UiThreadManager.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							callback.onLog(responseData.getResult());
						}
					});
				}
			}
		});
	}

	@Override
	public String toString() {
		return "WmPromotion [actionList=" + actionList + ", bannerExposeList=" + bannerExposeList
				+ ", popupExposeList=" + popupExposeList + ", stationExposeList="
				+ stationExposeList + ", completedList=" + completedList + "]";
	}

	private static void loadPromotion(final WmPromotionCallback callback) {
		WmLog.d(TAG, "loadPromotion");
		ThreadPoolManager.run(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a pool thread. Every outcome reaches the callback through
				// performCallback.
				ResponseData responseData = PromotionService.info();
				WmError result = responseData.getResult();
				WmLog.d(TAG, "loadPromotion: " + result);
				if (!result.isSuccess()) {
					performCallback(callback, result, null);
					return;
				}
				try {
					Map<String, Object> promotionMap = (Map<String, Object>) responseData.getResponse();
					// The cache is replaced before the image cleanup, so the cleanup checks files
					// against the new expose lists.
					// The new promotion is kept in a local, so another thread that expires or
					// replaces the cache meanwhile changes nothing that is handed on here.
					WmPromotion promotion = new WmPromotion(promotionMap);
					cachedPromotion = promotion;
					// If this throws, the callback reports failure even though the cache already
					// holds the new promotion.
					PromotionImageCacheManager.intialize(PromotionService.getContext(), promotion);
					performCallback(callback, WmError.getSuccessResult(DOMAIN), promotion);
				} catch (Exception e) {
					WmLog.e(TAG, e.toString(), e);
					performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE), null);
				}
			}
		});
	}

	private static final void createEmptyPromotion() {
		WmLog.d(TAG, "createEmptyPromotion");
		Map<String, Object> promotionMap = new HashMap<String, Object>();
		promotionMap.put("actionList", new ArrayList<Map<String, Object>>());
		promotionMap.put("completeList", new ArrayList<Map<String, Object>>());
		promotionMap.put("exposeList", new ArrayList<Map<String, Object>>());
		cachedPromotion = new WmPromotion(promotionMap);
	}
	
	/**
	 * Results are always delivered on the UI thread; a null callback is skipped.
	 */
	private static final void performCallback(final WmPromotionCallback callback, final WmError result, final WmPromotion promotion) {
		if (callback != null) {
			UiThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callback.onResult(result, promotion);
				}
			});
		}
	}
}
