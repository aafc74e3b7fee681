package com.valdaria.weme.promotion;

import com.valdaria.weme.WmLog;

import java.util.Map;

/**
 * 위미 서버에서 관리되는 Campaign Promotion Action 정보를 담고 있는 클래스 입니다.
 * <p>
 * Promotion 객체가 생성될때 Campaign Promotion Action이 있다면 그 목록이 포함됩니다.
 * <p>
 * <p>
 * Weme classes contain information Campaign Promotion Action are managed in the server.
 * <p>
 * If there is a campaign when Promotion Action are created Promotion the object contains the list.
 *
 *
 */
public class WmPromotionAction extends PromotionObject {
	
	private static final String TAG = "WmPromotionAction";

	private final String actionCode;
	
	/**
	 * actionCode is null if the map has no "actionCode". Login and first-login codes never appear
	 * in WmPromotion's action list.
	 */
	WmPromotionAction(Map<String, Object> actionMap) {
		super(actionMap);
		WmLog.d(TAG, "WmPromotionAction: " + actionMap);
		actionCode = (String)actionMap.get("actionCode");
	}

	/**
	 * Action을 수행할 코드를 반환합니다.
	 * <p>
	 * <p>
	 * You can perform the codes Action.
	 */
	public String getActionCode() {
		return actionCode;
	}

	@Override
	public String toString() {
		return "WmPromotionAction [actionCode=" + actionCode + "]";
	}

}
