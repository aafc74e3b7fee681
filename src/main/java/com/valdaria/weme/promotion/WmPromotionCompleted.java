package com.valdaria.weme.promotion;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

import java.util.Map;

/**
 * 위미 서버에서 관리되는 Campaign Promotion Completed 정보를 담고 있는 클래스 입니다.
 * <p>
 * Promotion 객체가 생성될때 Campaign Promotion Completed가 있다면 그 목록이 포함됩니다.
 * <p>
 * <p>
 * Weme Campaign Promotion Completed is the information contained in the class.
 * <p>
 * This list includes if there is a Campaign Promotion Completed when the object is created Promotion.
 *
 *
 */
public class WmPromotionCompleted extends PromotionObject {
	
	private static final String TAG = "WmPromotionCompleted";
	
	/**
	 * WmPromotion 에서 종료된 프로모션을 Close 하고 나서 응답을 받기 위한 인터페이스 입니다.
	 * <p>
	 * <p>
	 * Receive a response from the interface after the Close end promotion from WmPromotion.
	 *
	 *
	 */
	public interface WmPromotionCompletedCallback {
		/**
		 * 프로모션의 Close 결과를 요청에 대한 응답으로 전달합니다.
		 *
		 * @param result 프로모션 Close 의 결과
		 *
		 *
		 * Close forwards the results as a response to the request promotion.
		 *
		 * @param result Close the promotion result
		 */
		public void onClose(WmError result);
	}

	private final long promotionId;
	private final long completeTime;
	private final String message;
	
	WmPromotionCompleted(Map<String, Object> completedMap) {
		super(completedMap);
		WmLog.d(TAG, "WmPromotionCompleted: " + completedMap);
		// "promoId" and "completeTime" must be present as Long values. A missing one throws
		// NullPointerException on unboxing and an Integer throws ClassCastException; either one
		// fails the whole promotion load.
		promotionId = (Long)completedMap.get("promoId");
		completeTime = (Long)completedMap.get("completeTime");
		message = (String)completedMap.get("message");
	}

	/**
	 * Promotion 의 id 를 반환합니다.
	 * <p>
	 * <p>
	 * Returning the id of Promotion.
	 */
	public long getPromotionId() {
		return promotionId;
	}

	/**
	 * 캠패인 프로모션이 종료 된 시간을 반환합니다.
	 * <p>
	 * <p>
	 * You can time this campaign promotion is finished.
	 */
	public long getCompleteTime() {
		return completeTime;
	}

	/**
	 * 캠패인 프로모션이 종료 되는 메세지를 반환합니다.
	 * <p>
	 * <p>
	 * You can any campaign promotion message is terminated.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 캠패인 프로모션을 Weme 서버에 변경된 프로모션의 상태를 전송합니다.
	 * <p>
	 * 해당 요청의 결과는 콜백으로 수신할 수 있습니다.
	 * <p>
	 * <p>
	 * Sends the state of the changes in the promotion to the server Weme campaign promotion.
	 *
	 * The result of the request can be received via the callback.
	 *
	 *
	 * @param callback WmPromotionCompleted 관련 응답들을 담은 인스턴스 입니다.
	 */
	public void closePromotion(final WmPromotionCompletedCallback callback) {
		// The request runs on a pool thread and the result is posted to the UI thread. With a null
		// callback the request is still sent, but no result is reported.
		ThreadPoolManager.run(new Runnable() {
			
			@Override
			public void run() {
				// The close endpoint is keyed only by player key and promotion id; no game id is
				// sent.
				final ResponseData responseData = PromotionService.close(promotionId);
				if (callback != null) {
					UiThreadManager.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							callback.onClose(responseData.getResult());
						}
					});
				}
			}
		});
	}
	
	@Override
	public String toString() {
		return "WmPromotionCompleted [promotionId=" + promotionId + ", completeTime=" + completeTime
				+ ", message=" + message + "]";
	}

}
