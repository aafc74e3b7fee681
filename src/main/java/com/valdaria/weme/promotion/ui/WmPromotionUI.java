/*
 * Shows popup, banner, station and ending-popup promotions over an Activity. The promotion data is
 * either fetched through WmPromotion and WmPromotionEndingPopup or taken from lists the caller
 * supplies. Each show call checks its input on the calling thread, loads images through
 * PromotionImageCacheManager on a ThreadPoolManager worker, then builds dialogs or views through
 * UiThreadManager and reports the result through performCallback on the UI thread. Popup and
 * station dialogs are kept in static lists that their dismiss listeners shrink, and one
 * application-wide lifecycle callback, registered on the first popup or station show, pauses and
 * resumes them. Per-promotion "hide for today" timestamps are kept in PreferenceUtil storage,
 * keyed by game, player and promotion id.
 */
package com.valdaria.weme.promotion.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.promotion.PromotionImageCacheManager;
import com.valdaria.weme.promotion.PromotionService;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotion.WmPromotionCallback;
import com.valdaria.weme.promotion.WmPromotion.WmPromotionLogCallback;
import com.valdaria.weme.promotion.WmPromotionEndingPopup;
import com.valdaria.weme.promotion.WmPromotionEndingPopup.WmEndingPopupPromotionCallback;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.promotion.WmPromotionExpose.WmPromotionDisplayOrientation;
import com.valdaria.weme.promotion.WmPromotionExpose.WmPromotionExposeType;
import com.valdaria.weme.util.AndroidManifestUtil;
import com.valdaria.weme.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 다양한 형태의 프로모션을 노출하는 인터페이스를 제공합니다.
 * */
public class WmPromotionUI {
	/**
	 * Log tag shared by every log line in this class.
	 */
	private final static String TAG = "WmPromotionUI";
	/**
	 * Domain string passed to every WmError built here, so callers can tell these errors apart
	 * from other domains.
	 */
	private final static String DOMAIN = "PROMOTION UI";

	//최대 10개 까지 팝업 가능
	private static ArrayList<PopupDialog> popupDialogs = new ArrayList<PopupDialog>();

	/**
	 * Station dialogs currently on screen, added when shown and removed by their dismiss listener;
	 * the lifecycle callback walks this list on resume.
	 */
	private static ArrayList<StationListDialog> stationListDialogs = new ArrayList<StationListDialog>();

	/**
	 * Only static members exist, so instances are blocked.
	 */
	private WmPromotionUI() {
	}

	/**
	 * 프로모션 노출 결과를 전달하는 콜백 인터페이스.
	 * */
	public interface WmPromotionUICallback {
		/**
		 * Receives success or the first error met by a show call, always posted to the UI thread
		 * by performCallback.
		 */
		void onShow(WmError error);
	}

	/**
	 * 팝업 형태의 프로모션을 어떤 형태로 노출할것인지에 대한 정의.
	 * */
	public static enum WmPromotionPopupExposeStyle {
		/**
		 * 모든 프로모션을 하나의 팝업으로 노출합니다.
		 * */
		WM_PROMOTION_POPUP_EXPOSE_STYLE_SINGLE_POPUP,

		/**
		 * 팝업을 플레이어에게 동시에 노출합니다.
		 * */
		WM_PROMOTION_POPUP_EXPOSE_STYLE_MULTIPLE_POPUP,
	}

	// ActivityLifecycleCallbacks 등록 여부
	private static boolean isRegisterActivityLiftCycleCallbacks = false;

	/**
	 * Reads the timestamp stored for one promotion under the key from buildKey; an empty or
	 * missing entry returns -1, which the popup filter treats as "never hidden" because it only
	 * accepts values above 0.
	 */
	static final long loadCurrentMills(Context context, String gameCode, String playerKey, long promotionId) {
		String key = buildKey(gameCode, playerKey, Long.toString(promotionId));
		WmLog.d(TAG, "loadCurrentMills: context:" + context + " gameCode:" + gameCode + " playerKey:"
			+ playerKey + " promotionId:" + promotionId);
		String currentMills = PreferenceUtil.getString(context, PREFERENCE_NAME, key);
		if (!TextUtils.isEmpty(currentMills)) {
			return Long.parseLong(currentMills);
		}

		return -1;
	}

	/**
	 * Stores the timestamp as a decimal string under the same key that loadCurrentMills reads, so
	 * a value written here hides that promotion for the rest of that calendar day.
	 */
	static final void saveCurrentMills(Context context, String gameCode, String playerKey, long promotionId,
		long currentMills) {
		String key = buildKey(gameCode, playerKey, Long.toString(promotionId));
		WmLog.d(TAG, "saveCurrentMills: context:" + context + " gameCode:" + gameCode + " playerKey:"
			+ playerKey + " cgpromotionId:" + promotionId + " currentMills: " + currentMills);
		PreferenceUtil.setString(context, PREFERENCE_NAME, key, Long.toString(currentMills));
	}

	/**
	 * Joins the parts with slashes, e.g. game "g1", player "p9", promotion 42 give "g1/p9/42", so
	 * each player and game keeps separate hide flags per promotion.
	 */
	private static final String buildKey(String gameCode, String playerKey, String promotionId) {
		return gameCode + "/" + playerKey + "/" + promotionId;
	}

	/**
	 * Preference file name holding all "hide for today" timestamps.
	 */
	private static final String PREFERENCE_NAME = "cgp_today_show";

	/**
	 * 서버에서 프로모션 목록을 가져와 팝업 프로모션을 노출합니다.
	 * */
	public static void showPopupPromotion(final Activity activity, final WmPromotionDisplayOrientation displayOrientation,
		final WmPromotionPopupExposeStyle exposeStyle, final WmPromotionUICallback callback) {
		WmLog.i(TAG, "showPopupPromotion: " + displayOrientation + " : " + exposeStyle);

		// Fetches the promotion set, then hands only its popup exposes to the list overload, which
		// does all checks and display; a fetch error goes straight to the callback.
		WmPromotion.getPromotion(new WmPromotionCallback() {
			@Override
			public void onResult(WmError error, WmPromotion promotion) {
				if (error.isSuccess()) {
					showPopupPromotion(activity, promotion.getPopupExposeList(), displayOrientation, exposeStyle, callback);
				} else {
					WmLog.e(TAG, "showPopupPromotion: " + error);
					performCallback(callback, error);
				}
			}
		});
	}

	/**
	 * 서버에서 내려오는 프로모션 목록 중, 팝업 정보만 따로 가져올 수 있다.
	 * 이 메소드는 플레이어에게 노출하고자 하는 프로모션을 직접 지정할 때 사용할 수 있다.
	 * */
	public static void showPopupPromotion(final Activity activity, final List<WmPromotionExpose> popupPromotionList,
		final WmPromotionDisplayOrientation displayOrientation, final WmPromotionPopupExposeStyle exposeStyle, final WmPromotionUICallback callback) {
		WmLog.i(TAG, "showPopupPromotion: " + popupPromotionList + " : " + displayOrientation + " : " + exposeStyle);

		// The checks run in a fixed order and stop at the first failure, so a caller sees only one
		// error even when several arguments are wrong.
		if (activity == null) {
			WmLog.e(TAG, "showPopupPromotion: activity is null");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "activity is null"));
			return;
		}

		if (displayOrientation == null) {
			WmLog.e(TAG, "showPopupPromotion: displayOrientation is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "displayOrientation is null"));
			return;
		}

		if (exposeStyle == null) {
			WmLog.e(TAG, "showPopupPromotion: exposeStyle is null");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "exposeStyle is null"));
			return;
		}

		if (popupPromotionList == null) {
			WmLog.e(TAG, "showPopupPromotion: popupPromotionList is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "popupPromotionList is null"));
			return;
		}

		if (popupPromotionList.size() == 0) {
			WmLog.e(TAG, "showPopupPromotion: popupPromotionList is empty");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "popupPromotionList is empty"));
			return;
		}

		// [오늘 그만 보기]로 로컬에 저장된 프로모션을 담을 목록.
		ArrayList<WmPromotionExpose> removeList = new ArrayList<WmPromotionExpose>();
		// Lists of 1 to 10 entries pass; 11 or more are rejected before any filtering.
		if (popupPromotionList.size() > 10) {
			WmLog.e(TAG, "showPopupPromotion: popupPromotionList size is over 10: " + popupPromotionList.size());
			performCallback(
				callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "popupPromotionList size is over 5: "
					+ popupPromotionList.size()));
			return;
		}

		// Every entry must be a popup-type expose; one wrong type rejects the whole call and
		// attaches that promotion to the error.
		for (WmPromotionExpose promotion : popupPromotionList) {
			if (promotion.getExposeType() != WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_POPUP) {
				WmLog.e(TAG, "showPopupPromotion: popupPromotionList contains other type promotion: "
					+ promotion.getExposeType());
				performCallback(callback,
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "popupPromotionList contains other type promotion",
						promotion));
				return;
			}
		}

		// Each popup needs an image URL for the requested orientation, because the dialog shows
		// only the loaded bitmap.
		for (WmPromotionExpose promotion : popupPromotionList) {
			if (TextUtils.isEmpty(promotion.getImageUrl(displayOrientation))) {
				WmLog.e(TAG, "showPopupPromotion: image url is null");
				performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "image url is null"));
				return;
			}
		}

		// Collects promotions whose stored timestamp falls on today's date; a timestamp from an
		// earlier day, or -1, lets the promotion show again.
		for (WmPromotionExpose expose : popupPromotionList) {
			String gameId = WmCore.getInstance().getGameId();
			String playerKey = WmCore.getInstance().getPlayerKey();
			long currentMills = loadCurrentMills(activity, gameId, playerKey, expose.getPromotionId());
			if (currentMills > 0 && DateUtils.isToday(currentMills)) {
				WmLog.e(TAG, "showPopupPromotion: This promotion is not allowed to show today: " + expose.getPromotionId());
				removeList.add(expose);
			}
		}

		// With 3 promotions and all 3 hidden today the call ends with WM_ERR_NOT_VALID_PROMOTION;
		// with 1 hidden, the other 2 go on to display.
		if (removeList.size() == popupPromotionList.size()) {
			WmLog.e(TAG, "All of promotions is not allowed to show today");
			performCallback(
				callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_VALID_PROMOTION,
					"All of promotions is not allowed to show today"));
			return;

		} else if (removeList.size() > 0) {
			WmLog.d(TAG, "Some promotions are removed due to not being allowed to show today");
			// The removal is applied to the caller's own list, which the worker below then reads.
			popupPromotionList.removeAll(removeList);
		}

		// Registers the lifecycle hook before any dialog exists, so the first pause or resume
		// after showing reaches the dialogs.
		checkActivityLifeCycleCallback(activity);

		// Image loading runs on a worker thread; dialogs are then created on the UI thread through
		// UiThreadManager.
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				final List<PromotionData> promotionDataList = new ArrayList<PromotionData>();
				for (WmPromotionExpose promotion : popupPromotionList) {
					// Bitmaps are collected in list order; the first image that fails to load ends
					// the whole call with that error and no dialog is shown.
					final ResponseData responseData = PromotionImageCacheManager.getImageBitmap(activity,
						promotion.getPromotionId(), promotion.getImageUrl(displayOrientation));
					if (responseData.getResult().isSuccess()) {
						PromotionData promotionData = new PromotionData(promotion, (Bitmap)responseData.getResponse());
						promotionDataList.add(promotionData);

					} else {
						WmLog.e(TAG, "showPopupPromotion: " + responseData.getResult());
						performCallback(callback, responseData.getResult());
						return;
					}
				}

				// Multiple style opens one dialog per promotion; single style, below, puts every
				// promotion into one dialog.
				if (exposeStyle == WmPromotionPopupExposeStyle.WM_PROMOTION_POPUP_EXPOSE_STYLE_MULTIPLE_POPUP) {

					WmLog.d(TAG, "showPopupPromotion: WM_PROMOTION_POPUP_EXPOSE_STYLE_MULTIPLE_POPUP");

					// 마지막 항목부터 띄워서 첫 번째 항목이 가장 위에 보이도록 한다.
					for (int index = promotionDataList.size() - 1; index >= 0; index--) {
						// Each dialog gets its own one-element list, so each shows exactly one
						// promotion.
						final List<PromotionData> promotionDataSingleList = new ArrayList<PromotionData>();
						promotionDataSingleList.add(promotionDataList.get(index));

						UiThreadManager.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PopupDialog dialog = new PopupDialog(activity, displayOrientation, promotionDataSingleList);

								popupDialogs.add(dialog); // 표시 중인 팝업 목록에 추가.
								dialog.show();
								dialog.setOnDismissListener(new OnDismissListener() { // Dismiss 결과 후처리.
									@Override
									public void onDismiss(DialogInterface dialog) {
										WmPromotionUI.popupDialogs.remove(dialog);
									}
								});
							}
						});
					}

					// Exposure is logged once for the whole filtered list, not once per dialog;
					// the log result is only written to the debug log.
					WmPromotion.logExposes(popupPromotionList, new WmPromotionLogCallback() {
						@Override
						public void onLog(WmError error) {
							WmLog.d(TAG, "show popup logExpose: " + error);
						}
					});

					// Success is reported once the dialogs have been handed to the UI thread; it
					// does not wait for the user to close them.
					performCallback(callback, WmError.getSuccessResult(DOMAIN));
					return;

				} else {
					WmLog.d(TAG, "showPopupPromotion: WM_PROMOTION_POPUP_EXPOSE_STYLE_SINGLE_POPUP");
				}

				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// One dialog receives the full list of loaded promotions in list order.
						PopupDialog dialog = new PopupDialog(activity, displayOrientation, promotionDataList);

						popupDialogs.add(dialog); // 표시 중인 팝업 목록에 추가.
						dialog.show();
						dialog.setOnDismissListener(new OnDismissListener() { // Dismiss 결과 후처리.

							@Override
							public void onDismiss(DialogInterface dialog) {
								WmPromotionUI.popupDialogs.remove(dialog);
							}
						});
					}
				});

				// Same exposure logging as the multiple style, covering every promotion in the
				// single dialog.
				WmPromotion.logExposes(popupPromotionList, new WmPromotionLogCallback() {
					@Override
					public void onLog(WmError error) {
						WmLog.d(TAG, "show popup logExpose: " + error);
					}
				});

				performCallback(callback, WmError.getSuccessResult(DOMAIN));
			}
		});
	}

	/**
	 * 현재 보여지는 팝업 프로모션을 화면에서 제거합니다.
	 * */
	public static void hidePopupPromotion(Activity activity) {
		WmLog.d(TAG, "hidePopupPromotion: " + activity);
		// The activity argument is only logged; every tracked popup is dismissed regardless of
		// which activity it belongs to.
		if (popupDialogs.size() > 0) {
			for (PopupDialog dialog : popupDialogs) {
				dialog.dismiss();
			}
			WmLog.d(TAG, "hideBannerPromotion: popupPromotions were removed");
		} else {
			WmLog.d(TAG, "hidePopupPromotion: nothing to hide");
		}
	}

	/**
	 * 해당하는 하나의 배너 프로모션을 노출합니다.
	 * */
	public static void showBannerPromotion(final Activity activity, final WmPromotionDisplayOrientation displayOrientation,
		final WmPromotionUICallback callback) {
		WmLog.i(TAG, "showBannerPromotion: " + displayOrientation);

		// Fetches the promotion set and passes only its banner exposes to the list overload.
		WmPromotion.getPromotion(new WmPromotionCallback() {
			@Override
			public void onResult(WmError error, WmPromotion promotion) {
				if (error.isSuccess()) {
					showBannerPromotion(activity, promotion.getBannerExposeList(), displayOrientation, callback);
				} else {
					WmLog.e(TAG, "showBannerPromotion: " + error);
					performCallback(callback, error);
				}
			}
		});
	}

	/**
	 * Validates a caller-supplied banner list, then shows one banner chosen at random from it, so
	 * the list is a pool to pick from rather than a set to display.
	 */
	public static void showBannerPromotion(final Activity activity, final List<WmPromotionExpose> bannerPromotionList, final WmPromotionDisplayOrientation displayOrientation,
		final WmPromotionUICallback callback) {
		WmLog.i(TAG, "showBannerPromotion: " + bannerPromotionList + " : " + displayOrientation);

		// Same early-exit checks as the popup path, minus the size limit and the "hide for today"
		// filter.
		if (activity == null) {
			WmLog.e(TAG, "showBannerPromotion: activity is null");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "activity is null"));
			return;
		}

		if (displayOrientation == null) {
			WmLog.e(TAG, "showBannerPromotion: displayOrientation is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "displayOrientation is null"));
			return;
		}

		if (bannerPromotionList == null) {
			WmLog.e(TAG, "showBannerPromotion: bannerPromotionList is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "bannerPromotionList is null"));
			return;
		}

		if (bannerPromotionList.size() == 0) {
			WmLog.e(TAG, "showBannerPromotion: bannerPromotionList is empty");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "bannerPromotionList is empty"));
			return;
		}

		// Every entry must be banner-type; the first mismatch rejects the call with that promotion
		// attached.
		for (WmPromotionExpose promotion : bannerPromotionList) {
			if (promotion.getExposeType() != WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_BANNER) {
				WmLog.e(TAG, "showBannerPromotion: bannerPromotionList contains other type promotion");
				performCallback(callback,
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "bannerPromotionList contains other type promotion",
						promotion));
				return;
			}
		}

		// All candidates are checked for an image URL up front, even though only one will be
		// picked.
		for (WmPromotionExpose promotion : bannerPromotionList) {
			if (TextUtils.isEmpty(promotion.getImageUrl(displayOrientation))) {
				WmLog.e(TAG, "showBannerPromotion: image url is null");
				performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "image url is null"));
				return;
			}
		}

		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				// nextInt(length) returns 0 to length-1, so with 3 banners the index is 0, 1 or 2;
				// the list is known to be non-empty here, which keeps nextInt from failing.
				final int length = bannerPromotionList.size();
				final int index = new Random(System.currentTimeMillis()).nextInt(length);
				WmLog.d(TAG, "select index: " + index + " in " + length);
				final WmPromotionExpose bannerPromotion = bannerPromotionList.get(index);
				WmLog.d(TAG, "select banner: " + bannerPromotion);

				// Only the chosen banner's image is loaded; a failure reports that error and shows
				// nothing.
				final ResponseData responseData = PromotionImageCacheManager.getImageBitmap(activity,
					bannerPromotion.getPromotionId(), bannerPromotion.getImageUrl(displayOrientation));
				if (responseData.getResult().isSuccess()) {
					UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The success callback and exposure log follow the view being added,
							// and the log covers only the chosen banner.
							BannerView.showBannerView(activity, displayOrientation,
								new PromotionData(bannerPromotion, (Bitmap)responseData.getResponse()));
							performCallback(callback, WmError.getSuccessResult(DOMAIN));

							ArrayList<WmPromotionExpose> exposeList = new ArrayList<WmPromotionExpose>();
							exposeList.add(bannerPromotion);
							WmPromotion.logExposes(exposeList, new WmPromotionLogCallback() {
								@Override
								public void onLog(WmError error) {
									WmLog.d(TAG, "show banner logExpose: " + error);
								}
							});
						}
					});

				} else {
					WmLog.e(TAG, "showBannerPromotion: " + responseData.getResult());
					performCallback(callback, responseData.getResult());
				}
			}
		});
	}

	/**
	 * 현재 보여지는 배너 프로모션을 화면에서 제거합니다.
	 * */
	public static void hideBannerPromotion(Activity activity) {
		WmLog.d(TAG, "hideBannerPromotion: " + activity);

		// Banners are found among the direct children of the activity's content frame by their
		// string view tag, compared without regard to case.
		ViewGroup frameLayout = (ViewGroup)activity.findViewById(android.R.id.content);
		for (int index = 0; index < frameLayout.getChildCount(); index++) {
			View view = frameLayout.getChildAt(index);

			Object obj = view.getTag();
			if (obj instanceof String) {
				String tag = (String)obj;

				// Only the first matching container is removed; the return stops the scan there.
				if (tag.equalsIgnoreCase("banner_view_conatiner")) {
					frameLayout.removeView(view);
					WmLog.d(TAG, "hideBannerPromotion: bannerPromotion was removed");
					return;
				}
			}
		}

		WmLog.d(TAG, "hideBannerPromotion: nothing to hide");
	}

	/**
	 * Station 프로모션을 노출합니다.
	 * */
	public static void showStationPromotion(final Activity activity, final WmPromotionUICallback callback) {
		WmLog.i(TAG, "showStationPromotion: " + activity + " : " + callback);

		// Station uses refreshPromotion, while the popup and banner paths use getPromotion.
		WmPromotion.refreshPromotion(new WmPromotionCallback() {
			@Override
			public void onResult(WmError error, WmPromotion promotion) {
				if (error.isSuccess()) {
					showStationPromotion(activity, promotion.getStationExposeList(), callback);
				} else {
					WmLog.e(TAG, "showStationPromotion: " + error);
					performCallback(callback, error);
				}
			}
		});
	}

	/**
	 * Private list overload reached only from the public station method; it checks the list and
	 * opens a StationListDialog.
	 */
	private static final void showStationPromotion(final Activity activity, final List<WmPromotionExpose> stationPromotionList, final WmPromotionUICallback callback) {
		WmLog.i(TAG, "showStationPromotion: " + activity + " : " + stationPromotionList + " : " + callback);

		if (activity == null) {
			WmLog.e(TAG, "showStationPromotion: activity is null");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "activity is null"));
			return;
		}

		// Both external-storage read and write permissions must pass
		// AndroidManifestUtil.checkPermissions, otherwise the call fails with "Permission denied".
		ArrayList<String> permissionList = new ArrayList<String>();
		permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (!AndroidManifestUtil.checkPermissions(activity, permissionList)) {
			WmLog.e(TAG, "showStationPromotion: Permission denied");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "Permission denied"));
			return;
		}

		// A null list is rejected, but an empty list passes every check below and opens a dialog
		// with no entries.
		if (stationPromotionList == null) {
			WmLog.e(TAG, "showStationPromotion: bannerPromotionList is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "bannerPromotionList is null"));
			return;
		}

		// Every entry must be station-type; one mismatch rejects the whole call.
		for (WmPromotionExpose promotion : stationPromotionList) {
			if (promotion.getExposeType() != WmPromotionExposeType.WM_PROMOTION_EXPOSE_TYPE_STATION) {
				WmLog.e(TAG, "showStationPromotion: stationPromotionList contains other type promotion");
				performCallback(callback,
					WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "showStationPromotion contains other type promotion",
						promotion));
				return;
			}
		}

		// For each promotion the fields are checked in order (icon URL, reward message, expose
		// message, game name), and the first empty one becomes the error.
		for (WmPromotionExpose promotion : stationPromotionList) {
			WmError error = null;
			if (TextUtils.isEmpty(promotion.getIconUrl())) {
				WmLog.e(TAG, "showStationPromotion: icon url is null");

				error = WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "showStationPromotion: icon url is null");

			} else if (TextUtils.isEmpty(promotion.getRewardMessage())) {
				WmLog.e(TAG, "showStationPromotion: reward message is null");

				error = WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "showStationPromotion: reward message is null");

			} else if (TextUtils.isEmpty(promotion.getExposeMessage())) {
				WmLog.e(TAG, "showStationPromotion: expose message is null");

				error = WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "showStationPromotion: expose message is null");

			} else if (TextUtils.isEmpty(promotion.getGameName())) {
				WmLog.e(TAG, "showStationPromotion: game name is null");

				error = WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "showStationPromotion: game name is null");
			}

			if (error != null) {
				performCallback(callback, error);
				return;
			}
		}

		// Registers the lifecycle hook so the station dialog is refreshed when an activity
		// resumes.
		checkActivityLifeCycleCallback(activity);

		// Exposure is reported with the ids of every station promotion on a worker thread,
		// separately from showing the dialog, so neither waits for the other.
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				ArrayList<Long> promotionIdList = new ArrayList<Long>();

				for (WmPromotionExpose expose : stationPromotionList) {
					promotionIdList.add(expose.getPromotionId());
				}
				PromotionService.expose(promotionIdList);
			}
		});

		// Dialog creation and tracking run on the UI thread, and success is reported there after
		// show().
		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StationListDialog dialog = new StationListDialog(activity, stationPromotionList);
				stationListDialogs.add(dialog);
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() { // Dismiss 결과 후처리.
					@Override
					public void onDismiss(DialogInterface dialog) {
						WmPromotionUI.stationListDialogs.remove(dialog);
					}
				});

				performCallback(callback, WmError.getSuccessResult(DOMAIN));
			}
		});
	}

	/**
	 * Result and click callbacks for the ending popup; onShow is called from performCallback, and
	 * the whole object is passed to EndingPopupView.showEndingPopupView.
	 */
	public interface WmEndingPopupPromotionUICallback {
		void onShow(WmError error);

		void onClickClose();

		void onClickOtherGames();

		void onClickBanner();

		void onClickExit();
	}

	/**
	 * Fetches the ending-popup data and delegates to the overload that validates and displays it.
	 */
	public static void showEndingPopupPromotion(final Activity activity, final WmPromotionDisplayOrientation displayOrientation,
		final WmEndingPopupPromotionUICallback callback) {
		WmLog.i(TAG, "showEndingPopupPromotion: " + displayOrientation);

		WmPromotionEndingPopup.getEndingPopupPromotion(new WmEndingPopupPromotionCallback() {
			@Override
			public void onResult(WmError error, WmPromotionEndingPopup endingPopupPromotion) {
				if (error.isSuccess()) {
					showEndingPopupPromotion(activity, endingPopupPromotion, displayOrientation, callback);
				} else {
					WmLog.e(TAG, "showEndingPopupPromotion: " + error);
					performCallback(callback, error);
				}
			}
		});
	}

	/**
	 * Shows the ending popup with an optional banner image; unlike the other paths, a missing or
	 * failed image does not stop the popup.
	 */
	public static void showEndingPopupPromotion(final Activity activity, final WmPromotionEndingPopup endingPopupPromotion, final WmPromotionDisplayOrientation displayOrientation,
		final WmEndingPopupPromotionUICallback callback) {
		WmLog.i(TAG, "showEndingPopupPromotion: " + endingPopupPromotion + " : " + displayOrientation);

		// Checks stop at the first failure; the ending banner info must be present even though the
		// image itself is optional.
		if (activity == null) {
			WmLog.e(TAG, "showEndingPopupPromotion: activity is null");
			performCallback(callback, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "activity is null"));
			return;
		}

		if (displayOrientation == null) {
			WmLog.e(TAG, "showEndingPopupPromotion: displayOrientation is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "displayOrientation is null"));
			return;
		}

		if (endingPopupPromotion == null) {
			WmLog.e(TAG, "showEndingPopupPromotion: endingPopupPromotion is null");
			performCallback(callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "endingPopupPromotion is null"));
			return;
		}

		if (endingPopupPromotion.getEndingBannerInfo() == null) {
			WmLog.e(TAG, "showEndingPopupPromotion: endingPopupPromotion.getEndingBannerInfo() is null");
			performCallback(
				callback,
				WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER,
					"endingPopupPromotion.getEndingBannerInfo() is null"));
			return;
		}

		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				Bitmap banner = null;

				// An image is loaded only for a positive promotion id with a non-empty URL for
				// this orientation; otherwise banner stays null.
				if (endingPopupPromotion.getPromotionId() > 0 &&
					!TextUtils.isEmpty(endingPopupPromotion.getImageUrl(displayOrientation))) {

					ResponseData responseData = PromotionImageCacheManager.getImageBitmap(activity,
						endingPopupPromotion.getPromotionId(), endingPopupPromotion.getImageUrl(displayOrientation));
					WmLog.d(TAG, "showEndingPopupPromotion: " + responseData);
					if (responseData.getResult().isSuccess()) {
						banner = (Bitmap)responseData.getResponse();

					} else {
						WmLog.e(TAG, "showEndingPopupPromotion: failed to load endingPopupPromotion image");
					}

				} else {
					WmLog.e(TAG, "showEndingPopupPromotion: endingPopupPromotion image url cannnot fonund");
				}

				// Copies the result into a final variable so the UI-thread runnable can capture
				// it.
				final Bitmap finalBanner = banner;

				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The duplicate check runs on the UI thread just before adding the view,
						// so it sees the views as they are at that point and blocks a second
						// ending popup with WM_ERR_INVALID_PROMOTION.
						if (isVisibleEndingPopupView(activity)) {
							WmLog.e(TAG, "showEndingPopupPromotion: already show ending popup view");
							performCallback(
								callback,
								WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PROMOTION,
									"showEndingPopupPromotion: already show ending popup view"));
							return;
						}

						EndingPopupView.showEndingPopupView(activity, displayOrientation, endingPopupPromotion, finalBanner,
							callback);
						performCallback(callback, WmError.getSuccessResult(DOMAIN));
					}
				});

			}
		});
	}

	/**
	 * Removes the first ending-popup container found among the content frame's direct children by
	 * its tag; the activity must not be null.
	 */
	public static void hideEndingPopupPromotion(Activity activity) {
		WmLog.d(TAG, "hideEndingPopupPromotion: " + activity);

		ViewGroup frameLayout = (ViewGroup)activity.findViewById(android.R.id.content);
		for (int index = 0; index < frameLayout.getChildCount(); index++) {
			View view = frameLayout.getChildAt(index);

			Object obj = view.getTag();
			if (obj instanceof String) {
				String tag = (String)obj;

				if (tag.equalsIgnoreCase("weme_promotion_ui_ending_popup_container")) {
					frameLayout.removeView(view);
					WmLog.d(TAG, "hideEndingPopupPromotion: Ending Popup Promotion was removed");
					return;
				}
			}
		}

		WmLog.d(TAG, "hideEndingPopupPromotion: nothing to hide");
	}

	/**
	 * Reports whether a child of the content frame carries the ending-popup container tag; only
	 * direct children are searched.
	 */
	private static final boolean isVisibleEndingPopupView(Activity activity) {
		ViewGroup frameLayout = (ViewGroup)activity.findViewById(android.R.id.content);
		for (int index = 0; index < frameLayout.getChildCount(); index++) {
			View view = frameLayout.getChildAt(index);

			Object obj = view.getTag();
			if (obj != null && obj instanceof String) {
				String tag = (String)obj;

				if (tag.equalsIgnoreCase("weme_promotion_ui_ending_popup_container")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Skips a null callback and otherwise posts onShow to the UI thread, so callers get results on
	 * the UI thread whichever thread detected them.
	 */
	private static final void performCallback(final WmPromotionUICallback callback, final WmError error) {
		if (callback != null) {
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onShow(error);
				}
			});
		}
	}

	/**
	 * Same UI-thread delivery for the ending-popup callback, whose type is separate from
	 * WmPromotionUICallback.
	 */
	private static final void performCallback(final WmEndingPopupPromotionUICallback callback, final WmError error) {
		if (callback != null) {
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onShow(error);
				}
			});
		}
	}

	/**
	 * 표시 중인 팝업 및 스테이션 다이얼로그의 재개/일시정지 처리를 위해
	 * ActivityLifecycleCallbacks를 한 번만 등록합니다.
	 */
	private static final void checkActivityLifeCycleCallback(final Activity activity) {
		WmLog.d(TAG, "checkActivityLifeCycleCallback: " + activity + " " + android.os.Build.VERSION.SDK_INT + " " +
			isRegisterActivityLiftCycleCallbacks);

		// The static flag makes registration happen at most once per process, whichever activity
		// calls first.
		if (isRegisterActivityLiftCycleCallbacks) {
			return;
		}

		// Registered on the Application, so these hooks fire for every activity in the app, not
		// only the one that showed the promotion.
		activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity localActivity) {
			}

			@Override
			public void onActivityStarted(Activity localActivity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity localActivity, Bundle outBundle) {
			}

			@Override
			public void onActivityResumed(Activity localActivity) {
				WmLog.d(TAG, "onActivityResumed");

				// Without any tracked dialog, resume does nothing, which avoids a refresh request
				// on every activity resume.
				if (popupDialogs.size() == 0 && stationListDialogs.size() == 0) {
					return;
				}

				WmLog.d(TAG, "refresh promotion for displayed dialog");
				// Promotion data is refreshed first, and the dialogs' onResume runs only if that
				// refresh succeeds; a failed refresh leaves them as they are.
				WmPromotion.refreshPromotion(new WmPromotionCallback() {
					@Override
					public void onResult(WmError error, WmPromotion promotion) {
						if (error.isSuccess()) {
							for (PopupDialog dialog : popupDialogs) {
								dialog.onResume();
							}

							for (StationListDialog dialog : stationListDialogs) {
								dialog.onResume();
							}
						}
					}
				});
			}

			@Override
			public void onActivityPaused(Activity localActivity) {
				WmLog.d(TAG, "onActivityPaused");
				// Only popup dialogs are paused; station dialogs receive resume calls but no pause
				// calls.
				for (PopupDialog dialog : popupDialogs) {
					dialog.onPause();
				}
			}

			@Override
			public void onActivityDestroyed(Activity localActivity) {
			}

			@Override
			public void onActivityCreated(Activity localActivity, Bundle savedInstanceState) {
			}
		});

		// Set only after registration, so a later call returns early instead of adding a second
		// set of hooks.
		isRegisterActivityLiftCycleCallbacks = true;
	}
}
