/*
 * Holds one exposed promotion, read once from a response map into fields. The constructor copies
 * each key and turns string codes into enums through case-insensitive lookups. An unknown code
 * becomes null instead of an error. The banner position is filled only for the banner expose type.
 * sendOnClickedBI reports a click for this promotion's id on a pool thread and hands the result to
 * the callback on the UI thread.
 */
package com.valdaria.weme.promotion;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

import java.util.Map;

public class WmPromotionExpose extends PromotionObject {

	private static final String TAG = "WmPromotionExpose";

	private final long promotionId;
	private final String exposeGameId;
	private final String actionCode;
	private final String marketUrl;
	private final String urlScheme;
	private final String linkUrl;
	private final String portraitImageUrl;
	private final String landscapeImageUrl;
	private final WmPromotionExposeType exposeType;
	private final WmPromotionBannerPosition bannerPosition;
	private final WmPromotionRunType runType;

	private String iconUrl;
	private String exposeMessage;
	private String rewardMessage;
	private String gameName;

	/**
	 * Package-private, so instances are made only inside this package. "promoId" must be present
	 * as a Long: a null value cannot be unboxed into the primitive field and throws.
	 */
	WmPromotionExpose(Map response) {
		super(response);
		WmLog.d(TAG, "WmPromotionExpose: " + response);
		promotionId = (Long) response.get("promoId");
		exposeGameId = (String) response.get("exposeGameId");
		actionCode = (String) response.get("actionCode");
		marketUrl = (String) response.get("marketUrl");
		urlScheme = (String) response.get("urlScheme");
		linkUrl = (String) response.get("link");
		portraitImageUrl = (String) response.get("vertical");
		landscapeImageUrl = (String) response.get("horizontal");
		// getExposeType and getLaunchType return null for missing or unknown strings, so both
		// fields may be null.
		exposeType = WmPromotionExposeType.getExposeType((String) response.get("exposeType"));
		runType = WmPromotionRunType.getLaunchType((String) response.get("runTypeOnClick"));

		// Only banners have a position. Other types get null even if "exposePos" is present, and
		// so does a banner whose position string is unrecognized.
		if (exposeType == WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_BANNER) {
			bannerPosition = WmPromotionBannerPosition.getBannerPosition((String) response.get("exposePos"));
		} else {
			bannerPosition = null;
		}

		iconUrl = (String) response.get("icon");
		exposeMessage = (String) response.get("exposeMessage");
		rewardMessage = (String) response.get("rewardMessage");
		gameName = (String) response.get("gameName");
	}

	public long getPromotionId() {
		return promotionId;
	}

	public String getExposeGameId() {
		return exposeGameId;
	}

	public String getActionCode() {
		return actionCode;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public String getUrlScheme() {
		return urlScheme;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public WmPromotionExposeType getExposeType() {
		return exposeType;
	}

	public WmPromotionRunType getRunType() {
		return runType;
	}

	/**
	 * A null orientation falls through to null, as does a missing image key for a known
	 * orientation.
	 */
	public String getImageUrl(WmPromotionDisplayOrientation orientation) {
		if (orientation == WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
			return portraitImageUrl;
		} else if (orientation == WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_LANDSCAPE) {
			return landscapeImageUrl;
		}
		return null;
	}

	public WmPromotionBannerPosition getBannerPosition() {
		return bannerPosition;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getExposeMessage() {
		return exposeMessage;
	}

	public String getRewardMessage() {
		return rewardMessage;
	}

	public String getGameName() {
		return gameName;
	}

	@Override
	public String toString() {
		return "WmPromotionExpose [promotionId=" + promotionId + ", exposeGameId=" + exposeGameId
				+ ", actionCode=" + actionCode + ", marketUrl=" + marketUrl + ", urlScheme=" + urlScheme
				+ ", linkUrl=" + linkUrl + ", landscapeImageUrl=" + landscapeImageUrl + ", portraitImageUrl="
				+ portraitImageUrl + ", exposeType=" + exposeType + ", bannerPosition=" + bannerPosition
				+ ", runType=" + runType
				+ " iconUrl=" + iconUrl
				+ " exposeMessage=" + exposeMessage
				+ " rewardMessage=" + rewardMessage
				+ " gameName=" + gameName
				+ "]";
	}

	public interface WmPromotionBICallback {
		void onSendBI(WmError result);
	}

	/**
	 * The click request is sent even when callback is null. Only the delivery of its result is
	 * skipped.
	 */
	public void sendOnClickedBI(final WmPromotionBICallback callback) {
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				final ResponseData responseData = PromotionService.click(promotionId);
				if (callback != null) {
					UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSendBI(responseData.getResult());
						}
					});
				}
			}
		});
	}

	/**
	 * Keys match the server's "exposeType" strings without regard to case, so "BAND" resolves to
	 * the banner constant.
	 */
	public enum WmPromotionExposeType {
		WM_PROMOTION_EXPOSE_TYPE_BANNER("band"),
		WM_PROMOTION_EXPOSE_TYPE_POPUP("popup"),
		WM_PROMOTION_EXPOSE_TYPE_ENDING_POPUP("ending"),
		WM_PROMOTION_EXPOSE_TYPE_STATION("station");

		private final String key;

		private WmPromotionExposeType(String key) {
			this.key = key;
		}

		/**
		 * Private, so only the constructor uses it. Because equalsIgnoreCase(null) is false, a
		 * null type falls through every constant and returns null.
		 */
		private static WmPromotionExposeType getExposeType(String type) {
			for (WmPromotionExposeType value : WmPromotionExposeType.values()) {
				if (value.key.equalsIgnoreCase(type)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum WmPromotionBannerPosition {
		WM_PROMOTION_BANNER_POSITION_TOP("top"),
		WM_PROMOTION_BANNER_POSITION_BOTTOM("bottom");

		private final String key;

		private WmPromotionBannerPosition(String key) {
			this.key = key;
		}

		/**
		 * Matches "top" or "bottom" case-insensitively. Any other value, including null, returns
		 * null.
		 */
		private static WmPromotionBannerPosition getBannerPosition(String position) {
			for (WmPromotionBannerPosition value : WmPromotionBannerPosition.values()) {
				if (value.key.equalsIgnoreCase(position)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum WmPromotionRunType {
		WM_PROMOTION_RUN_NONE("none"),
		WM_PROMOTION_RUN_MARKET("gomarket"),
		WM_PROMOTION_RUN_WEBVIEW("webview"),
		WM_PROMOTION_RUN_BROWSER("browser");

		private final String key;

		private WmPromotionRunType(String key) {
			this.key = key;
		}

		/**
		 * Public, unlike the other lookups, because WmPromotionEndingPopup also resolves
		 * "runTypeOnClick" through it. An unknown or null string returns null rather than the none
		 * constant.
		 */
		public static WmPromotionRunType getLaunchType(String displayType) {
			for (WmPromotionRunType value : WmPromotionRunType.values()) {
				if (value.key.equalsIgnoreCase(displayType)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Selects which image key getImageUrl returns: portrait for the vertical image, landscape for
	 * the horizontal one.
	 */
	public enum WmPromotionDisplayOrientation {
		WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT,
		WM_PROMOTION_DISPLAY_ORIENTATION_LANDSCAPE
	}
}
