/*
 * Performs the gate HTTP GET and turns the JSON reply into a WmGateInfo wrapped in ResponseData,
 * blocking until the response arrives. It also maps status strings from the reply to
 * WmGateServiceStatus values for WmGateClient and WmGateGameDomain. WmGate calls requestGateInfo
 * from a pool thread.
 */
package com.valdaria.weme.gate.info;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.gate.WmGate;
import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.util.JSONUtil;
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GateService
{

	private static final String TAG = "GateService";


	public static ResponseData requestGateInfo(Context context, String serverZone, String gameCode, String gameVersion, String domain, String marketCode, String countryCode)
	{
		WmLog.d(TAG, "requestGateInfo");

		// The endpoint is the given base with "/service.json" appended as is, with no separator
		// handling.
		final String GATE_SERVICE_URL = serverZone + "/service.json";
	
		// LinkedHashMap keeps insertion order, so the parameters reach makeRequestUrl as game,
		// version, domain, market, deviceKey, country.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("game", gameCode);
		params.put("version", gameVersion);
		params.put("domain", domain);
		params.put("market", marketCode);
		params.put("deviceKey", WmSystem.getDeviceKey(context));
		// A missing country code is only logged. The request still goes out with it.
		if (TextUtils.isEmpty(countryCode)) {
			WmLog.e(TAG, "countryCode is empty");			
		}
		params.put("country", countryCode);

		// The STRING response type is why getContent is cast to String below.
		HttpManager.HttpResponseData httpResponse = HttpManager.requestGET(context, StringUtil.makeRequestUrl(GATE_SERVICE_URL, params), null, HttpManager.HttpResponseType.STRING);

		WmLog.i(TAG, "HttpResponse: " + httpResponse);

		// A null response and a non-success response both give WM_ERR_CONNECTION_FAILURE.
		// Unparsable JSON gives WM_ERR_PARSING_FAILURE. Field completeness is checked later, in
		// GateInfoManager.
		if (httpResponse == null) {
			return new ResponseData(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE));
		}

		if (httpResponse.isSuccess()) {
			Map<String, Object> gateInfoMap = JSONUtil.jsonStringToMap((String)httpResponse.getContent());
			WmLog.d(TAG, "gateInfoMap: " + gateInfoMap);

			if (gateInfoMap != null) {
				WmGateInfo gateInfo = new WmGateInfo(gateInfoMap);
				return new ResponseData(WmError.getSuccessResult(WmGate.WM_ERR_DOMAIN_GATE), gateInfo);
			} else {
				return new ResponseData(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE));
			}
		} else {
			return new ResponseData(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE));
		}
	}

	/**
	 * Matching is exact apart from case. For example, "UpgradeNeed" gives
	 * WM_GATE_SERVICE_UPGRADE_ESSENTIAL, while null, "" or " service" with a leading space fall
	 * through to WM_GATE_SERVICE_UNKNOWN, which checkPlayable lets pass.
	 */
	static WmGateTypes.WmGateServiceStatus convertStringToServiceStatus(String status)
	{
		if ("service".equalsIgnoreCase(status)) {
			return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_SERVICE;
		}

		if ("Prepare".equalsIgnoreCase(status)) {
			return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_PREPARE;
		}

		if ("finish".equalsIgnoreCase(status)) {
			return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_FINISHED;
		}

		if ("test".equalsIgnoreCase(status)) {
			return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_TEST;
		}

		if ("upgraderecommend".equalsIgnoreCase(status)) {
			return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UPGRADE_RECOMMEND;
		}

		if ("upgradeneed".equalsIgnoreCase(status)) {
			return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UPGRADE_ESSENTIAL;
		}

		return WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UNKNOWN;
	}
}
