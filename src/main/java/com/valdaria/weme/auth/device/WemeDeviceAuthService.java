/*
 * Provides two device-authentication entry points: insertDevice registers this device with the
 * server and returns the outcome directly, while requestDeviceChange opens DeviceChangeDialog so
 * the user can move the account to this device. Both build their URL from the server info of the
 * configured server zone and identify the device by WmSystem.getDeviceKey. The class has only
 * static members and a private constructor, so it is never instantiated.
 */
package com.valdaria.weme.auth.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmDeviceAuth;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.serverInfo.WmServerInfo;
import com.valdaria.weme.util.DeviceUtil;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.StringUtil;
import com.valdaria.weme.util.TelephonyUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class WemeDeviceAuthService {

	private final static String TAG = "WemeDeviceAuthService";
	private final static String DOMAIN = "DeviceAuth";

	private WemeDeviceAuthService() {
	}

	/**
	 * Waits for a GET and returns a ResponseData instead of throwing: each precondition failure
	 * maps to an error code, and any exception, including a failed cast or a null parse result,
	 * becomes WM_ERR_AUTH_FAILURE with the exception text.
	 */
	public static ResponseData insertDevice() {
		WmLog.d(TAG, "insertDevice");

		try {
			Context context = SdkManager.getContext();
			// A missing context or device key means the SDK is not ready and is reported as
			// WM_ERR_NOT_INITIALIZED; an empty URL means the zone has no device-auth endpoint and
			// is reported as WM_ERR_NOT_SUPPORTED.
			if (context == null) {
				WmLog.e(TAG, "Context is not defined");
				return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
			}

			String deviceId = WmSystem.getDeviceKey(context);
			if (TextUtils.isEmpty(deviceId)) {
				WmLog.e(TAG, "Device ID is not defined");
				return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED));
			}

			String url = getDeviceAuthUrl();
			if (TextUtils.isEmpty(url)) {
				WmLog.e(TAG, "Device Auth URL is not defined");
				return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED));
			}

			// Parameters are appended in insertion order; unlike the dialog's request, this one
			// sends regmarket and no device_seq or returnurl.
			Map<String, String> param = new LinkedHashMap<String, String>();
			param.put("device_id", deviceId);
			param.put("game_id", WmCore.getInstance().getConfiguration().getGameCode());
			param.put("regmarket", WmCore.getInstance().getConfiguration().getMarketCode());
			param.put("telcorp", TelephonyUtil.getNetworkOperatorName(context));
			param.put("model", DeviceUtil.getDeviceModel());
			param.put("os", SdkManager.getOSName());
			param.put("osver", WmSystem.getOSVersion());
			param.put("country", LocaleUtil.getCountry(context));
			url = StringUtil.makeRequestUrl(url, param);

			WmLog.i(TAG, "insertDevice> Url: " + url);
			HttpManager.HttpResponseData httpResponseData = HttpManager.requestGET(context, url, null,
					HttpManager.HttpResponseType.STRING);
			// A failed HTTP response is reported as WM_ERR_INVALID_SERVER_RESPONSE without reading
			// the body.
			if (!httpResponseData.isSuccess()) {
				return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE));
			}

			String responseString = (String) httpResponseData.getContent();
			WmLog.i(TAG, "insertDevice> Response: " + responseString);

			JSONObject responseJSONObject = (JSONObject) JSONValue.parse(responseString);

			String result = (String) responseJSONObject.get("result");
			// The body is read as a JSON object whose result string must equal true ignoring case;
			// a body with result false returns WM_ERR_AUTH_FAILURE with the raw response text
			// attached.
			if (Boolean.TRUE.toString().equalsIgnoreCase(result)) {
				String deviceSeq = (String) responseJSONObject.get("device_seq");
				WmLog.i(TAG, "insertDevice> Device ID: " + deviceId);
				WmLog.i(TAG, "insertDevice> Device Seq: " + deviceSeq);
				WmAuthData authData = WmAuthData.createAuthData("device");
				authData.putAuthData("deviceId", deviceId);
				authData.putAuthData("deviceSeq", deviceSeq);
				return new ResponseData(WmError.getSuccessResult(DOMAIN), authData);
			} else {
				return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, responseString));
			}
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
			return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, e.toString()));
		}
	}

	public static void requestDeviceChange(final Activity activity,
			final WmDeviceAuth.WmDeviceChangeRequestCallback callback) {
		// Device key and URL are read on the calling thread, while the checks, callbacks and
		// dialog construction run on the UI thread, which creating and showing a Dialog requires.
		final String deviceId = WmSystem.getDeviceKey(activity);
		final String url = getDeviceChangeUrl();

		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(deviceId)) {
					WmLog.e(TAG, "Device ID is not defined");
					if (callback != null) {
						callback.onRequestDeviceChange(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED), null);
					}
					return;
				}

				if (TextUtils.isEmpty(url)) {
					WmLog.e(TAG, "Device Auth URL is not defined");
					if (callback != null) {
						callback.onRequestDeviceChange(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED), null);
					}
					return;
				}

				// From here on, the outcome reaches callback only through the dialog.
				new DeviceChangeDialog(activity, deviceId, url, callback).show();
			}
		});
	}

	private static String getDeviceAuthUrl() {
		WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
		WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
		// A zone with no server info yields an empty string, which both callers report as
		// WM_ERR_NOT_SUPPORTED.
		return (serverInfo == null ? "" : serverInfo.getWemeDeviceAuth());
	}

	private static String getDeviceChangeUrl() {
		WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
		WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
		// Same lookup as getDeviceAuthUrl but returns the change endpoint used by
		// requestDeviceChange.
		return (serverInfo == null ? "" : serverInfo.getWemeDeviceChange());
	}

}
