/*
 * Manages push-notification registration and three push preferences: general, night-time and
 * advertisement. register obtains a GCM registration id and sends it to the server with the
 * device's time-zone hour and language, then copies the server's Y/N flags into static fields.
 * Setters send all three values together and update those fields only when the server reports
 * success. Separate SharedPreferences keys hold settings chosen locally;
 * setSharedPreferencesAllowPushSettingsToServer later sends them and marks them as saved.
 * initialize stores the context that the GCM calls use.
 */
package com.valdaria.weme.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.push.GCMPushManager;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;

public final class PushService {
	private static final String TAG = "PushService";
	private static Context context;

	private static final String PREF_NAME = "WmPushSetting";
	private static final String PREF_KEY_ALLOW_PUSH = "AllowPush";
	private static final String PREF_KEY_ALLOW_PUSH_AT_NIGHT = "AllowPushAtNight";
	private static final String PREF_KEY_ALLOW_PUSH_ADVERTISEMENT = "AllowPushAdvertisement";
	private static final String PREF_KEY_ALLOW_PUSH_SETTING_SAVED = "AllowPushSettingSaved";

	private static final String SCHEME = "push";
	private static final String VERSION = SCHEME + "/2.1";

	/**
	 * The cached settings start as true and are replaced by register or by a successful setter.
	 * They are static for the process and are not written to preferences.
	 */
	private static boolean allowPush_ = true;
	private static boolean allowPushAtNight_ = true;
	private static boolean allowPushAdvertisement_ = true;

	private PushService() {
	}

	public static void initialize(Context context) {
		PushService.context = context;
	}

	public static void register() {
		// Nothing is sent when the gate provides no sender id, and the cached flags stay as they
		// were.
		final String senderId = WmCore.getInstance().getGateInfo().getCommon().getPushSenderId();
		WmLog.i(TAG, "register: " + senderId);
		if (TextUtils.isEmpty(senderId)) {
			WmLog.e(TAG, "sender id is not defined in Admin");
			return;
		}
		String registrationId = GCMPushManager.register(context, senderId);

		// If GCM returns no id, the server is not contacted and the cached flags keep their prior
		// values.
		if (TextUtils.isEmpty(registrationId)) {
			WmLog.w(TAG, "GCM Push Register Failed");
		} else {
			String timeZoneOffsetStr = null;
			String langCode = null;
			try {
				// Get the timezone offset in hours
				SimpleDateFormat zoneOffsetFormat = new SimpleDateFormat("Z");
				String zoneOffsetString = zoneOffsetFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
				// The "Z" pattern gives a sign and four digits, such as "+0900", so the first
				// three characters give "+09"; a half-hour zone such as "+0530" is cut to "+05".
				// If anything here throws, both values stay null: gmtBaseHour is then sent as null
				// and langCode is left out.
				timeZoneOffsetStr = zoneOffsetString.substring(0, 3);
				langCode = LocaleUtil.getLanguageCode();
			} catch (Exception e) {
				WmLog.e(TAG, "Failed in registering push devecie token");
				e.printStackTrace();
			}

			ResponseData responseData = register(registrationId, timeZoneOffsetStr, langCode);
			if (responseData.getResult().isSuccess()) {
				JSONObject data = (JSONObject) responseData.getResponse();
				// Any value other than a case-insensitive "Y", including a missing key, turns the
				// matching setting off.
				if ("Y".equalsIgnoreCase((String) data.get("notifyYn"))) {
					allowPush_ = true;
				} else {
					allowPush_ = false;
				}
				if ("Y".equalsIgnoreCase((String) data.get("atNightYn"))) {
					allowPushAtNight_ = true;
				} else {
					allowPushAtNight_ = false;
				}
				if ("Y".equalsIgnoreCase((String) data.get("advertisementYn"))) {
					allowPushAdvertisement_ = true;
				} else {
					allowPushAdvertisement_ = false;
				}
			} else {
				// Set this flag true in case of push register failed
				allowPush_ = true;
				allowPushAtNight_ = true;
				allowPushAdvertisement_ = true;
				WmLog.e(TAG, "push register failed. (reason : " + responseData + ") + Set all settings to TRUE");
			}
		}

		Log.d(TAG,
				"Registered. allowPush : " + allowPush_ + ", allowPushAtNight : " + allowPushAtNight_
						+ ", allowPushAdvertisement : " + allowPushAdvertisement_);
	}

	private static void unregister() {
		WmLog.i(TAG, "unregister");
		GCMPushManager.unregister(context);
	}

	public static void logout() {
		WmLog.i(TAG, "logout");
		Map<String, Object> header = new HashMap<String, Object>();
		// The six-argument requestWeme overload is used so that a method header and an empty
		// option map can be passed.
		header.put("method", "POST");

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("playerKey", WmCore.getInstance().getPlayerKey());
		data.put("gameId", WmCore.getInstance().getGameId());

		Map<String, String> option = new LinkedHashMap<String, String>();

		TonicService.requestWeme(SCHEME, VERSION, "logout", header, data, option);
	}

	private static String getRegistrationId() {
		String registrationId = GCMPushManager.getRegistrationId(context);
		WmLog.d(TAG, "getRegistrationId: " + registrationId);
		return registrationId;
	}

	private static ResponseData registerDeviceToken(String registrationId) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("playerKey", WmCore.getInstance().getPlayerKey());
		data.put("gameId", WmCore.getInstance().getGameId());
		data.put("gameVer", WmCore.getInstance().getConfiguration().getGameVersion());
		data.put("os", SdkManager.getOSName());
		data.put("osVer", WmSystem.getOSVersion());
		data.put("deviceToken", registrationId);

		return TonicService.requestWeme(SCHEME, VERSION, "register", data);
	}

	private static ResponseData register(String registrationId, String timezone, String language) {
		WmLog.d(TAG, "register: " + registrationId + ". " + timezone + ", " + language);

		Map<String, Object> header = new LinkedHashMap<String, Object>();
		// A failure reading the language code only drops the Accept-Language header; the request
		// is still sent.
		try {
			header.put("Accept-Language", LocaleUtil.getLanguageCode());
		} catch (java.lang.Exception e) {
		}

		WmCore core = WmCore.getInstance();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("playerKey", core.getPlayerKey());
		data.put("gameId", core.getGameId());
		data.put("gameVer", core.getConfiguration().getGameVersion());
		data.put("os", SdkManager.getOSName());
		data.put("osVer", WmSystem.getOSVersion());
		data.put("deviceToken", registrationId);
		data.put("gmtBaseHour", timezone);
		// langCode is omitted when it is null or empty, while gmtBaseHour is always put, even when
		// it is null.
		if (!TextUtils.isEmpty(language))
			data.put("langCode", language);
		Map<String, String> option = new LinkedHashMap<String, String>();
		return TonicService.requestWeme(SCHEME, VERSION, "register", header, data, option);
	}

	/**
	 * 푸쉬 허용 여부를 설정하고 서버 응답을 반환합니다.
	 */
	public static ResponseData setAllowPush(boolean allowPush) {
		// Resends the cached night and advertisement values alongside the new one, because the
		// server receives all three at once.
		WmLog.i(TAG, "setAllowPush: " + allowPush);
		return setAllowPushSettings(allowPush, allowPushAtNight_, allowPushAdvertisement_);
	}

	/**
	 * 야간 푸쉬 허용 여부를 설정하고 서버 응답을 반환합니다.
	 */
	public static ResponseData setAllowPushAtNight(boolean allowPushAtNight) {
		WmLog.i(TAG, "setAllowPushAtNight: " + allowPushAtNight);
		// Same pattern: only the night flag comes from the argument.
		return setAllowPushSettings(allowPush_, allowPushAtNight, allowPushAdvertisement_);
	}

	/**
	 * 광고 푸쉬 허용 여부를 설정하고 서버 응답을 반환합니다.
	 */
	public static ResponseData setAllowPushAdvertisement(boolean allowPushAdvertisement) {
		WmLog.i(TAG, "setAllowPushAvertisement: " + allowPushAdvertisement);
		return setAllowPushSettings(allowPush_, allowPushAtNight_, allowPushAdvertisement);
	}

	/**
	 * 푸쉬 허용 여부를 반환합니다.
	 */
	public static boolean isAllowPush() {
		return allowPush_;
	}

	/**
	 * 야간 푸쉬 허용 여부를 반환합니다.
	 */
	public static boolean isAllowPushAtNight() {
		return allowPushAtNight_;
	}

	/**
	 * 광고 푸쉬 허용 여부를 반환합니다.
	 */
	public static boolean isAllowPushAdvertisement() {
		return allowPushAdvertisement_;
	}

	public static ResponseData setAllowPushSettings(boolean allowPush, boolean allowPushAtNight,
			boolean allowPushAdvertisement) {
		WmLog.i(TAG, "setAllowPushSettings: " + allowPush + ", " + allowPushAtNight + ", " + allowPushAdvertisement);
		String push = allowPush ? "Y" : "N";
		String night = allowPushAtNight ? "Y" : "N";
		String ad = allowPushAdvertisement ? "Y" : "N";
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("playerKey", WmCore.getInstance().getPlayerKey());
		data.put("gameId", WmCore.getInstance().getGameId());
		data.put("notification", push);
		data.put("atNightYn", night);
		data.put("advertisementYn", ad);

		ResponseData responseData = TonicService.requestWeme(SCHEME, VERSION, "allow", data);

		// On failure the cache is left untouched, so isAllowPush and the related getters keep
		// reporting the last accepted values.
		if (responseData.getResult().isSuccess()) {
			setLocalAllowPushSettings(allowPush, allowPushAtNight, allowPushAdvertisement);
		}
		return responseData;
	}

	/**
	 * Updates only the in-memory cache; nothing is sent to the server or written to
	 * SharedPreferences.
	 */
	public static void setLocalAllowPushSettings(boolean allowPush, boolean allowPushAtNight, boolean allowPushAdvertisement) {
		allowPush_ = allowPush;
		allowPushAtNight_ = allowPushAtNight;
		allowPushAdvertisement_ = allowPushAdvertisement;
	}

	/**
	 * Writes the three settings to SharedPreferences under PREF_NAME without contacting the server
	 * or touching the cache. setSharedPreferencesAllowPushSettingsToServer sends them later.
	 */
	public static void setSharedPreferencesAllowPushSettings(boolean allowPush, boolean allowPushAtNight,
			boolean allowPushAdvertisement) {
		PreferenceUtil.setBoolean(WmCore.getInstance().getContext(), PREF_NAME, PREF_KEY_ALLOW_PUSH, allowPush);
		PreferenceUtil.setBoolean(WmCore.getInstance().getContext(), PREF_NAME, PREF_KEY_ALLOW_PUSH_AT_NIGHT,
				allowPushAtNight);
		PreferenceUtil.setBoolean(WmCore.getInstance().getContext(), PREF_NAME, PREF_KEY_ALLOW_PUSH_ADVERTISEMENT,
				allowPushAdvertisement);
	}

	public static void setSharedPreferencesAllowPushSettingsToServer() {

		// Reads back the values stored by setSharedPreferencesAllowPushSettings. The defaults for
		// keys that were never stored come from PreferenceUtil.
		boolean allowPush = PreferenceUtil.getBoolean(WmCore.getInstance().getContext(), PREF_NAME, PREF_KEY_ALLOW_PUSH);
		boolean allowPushAtNight = PreferenceUtil.getBoolean(WmCore.getInstance().getContext(), PREF_NAME,
				PREF_KEY_ALLOW_PUSH_AT_NIGHT);
		boolean allowPushAdvertisement = PreferenceUtil.getBoolean(WmCore.getInstance().getContext(), PREF_NAME,
				PREF_KEY_ALLOW_PUSH_ADVERTISEMENT);

		ResponseData responseData = PushService.setAllowPushSettings(allowPush, allowPushAtNight, allowPushAdvertisement);

		// The saved marker is set only on success and is not cleared here, so a failure leaves any
		// earlier marker as it was.
		if (responseData.getResult().isSuccess()) {
			setSucceedInSettingAllowPushToServer(true);
		}

		Log.d(TAG,
				"setSharedPreferencesAllowPushSettingsToServer. allowPush : " + allowPush + ", allowPushAtNight : "
						+ allowPushAtNight + ", allowPushAdvertisement : " + allowPushAdvertisement);
	}

	/**
	 * Reports the marker written by setSucceedInSettingAllowPushToServer, so callers can tell
	 * whether the stored settings have reached the server.
	 */
	public static boolean IsSucceedInSettingAllowPushToServer() {
		boolean result = PreferenceUtil.getBoolean(WmCore.getInstance().getContext(), PREF_NAME,
				PREF_KEY_ALLOW_PUSH_SETTING_SAVED);
		Log.d(TAG, "IsSucceedInSettingAllowPushToServer : " + result);
		return result;
	}

	public static void setSucceedInSettingAllowPushToServer(boolean succeed) {
		PreferenceUtil.setBoolean(WmCore.getInstance().getContext(), PREF_NAME, PREF_KEY_ALLOW_PUSH_SETTING_SAVED,
				succeed);
		Log.d(TAG, "setSucceedInSettingAllowPushToServer : " + succeed);
	}
}
