/*
 * Validates a gate info request and runs the blocking GateService call on a ThreadPoolManager
 * thread instead of the caller's thread. Every outcome reaches the callback through
 * UiThreadManager.runOnUiThread rather than by a direct call, whether it is a rejected parameter,
 * a server result or an exception. GateInfoManager waits on this callback through a MutexLock.
 */
package com.valdaria.weme.gate;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.info.GateService;
import com.valdaria.weme.gate.info.WmGateInfo;

/**
 * GATE API
 */
public final class WmGate
{

	private static final String TAG = "WmGate";

	/**
	 * The error domain passed with every WmError the gate classes create, here, in GateService and
	 * in GateInfoManager.
	 */
	public static final String WM_ERR_DOMAIN_GATE = "WmGate";


	/**
	 * gateInfo is null on every validation or exception failure. Otherwise it is whatever
	 * GateService put in its ResponseData, so err should be checked first.
	 */
	public static interface  WmRequestGateInfoCB {
		public void onGateInfoReceived(WmError err, WmGateInfo gateInfo);
	}

	/**
	 * GateService를 동작시킨다.
	 */
	public static void requestGateInfo(final Context context, final String serverZone, final String gameCode, final String gameVersion, final String domain, final String marketCode, final String countryCode, final WmRequestGateInfoCB requestGateInfoCB)
	{
		// serverZone is used as the base address of the gate service. GateService appends
		// "/service.json" to it, and GateInfoManager passes the server info's gate value here.
		WmLog.i(TAG, "requestGateInfo: " + context + "," + serverZone + "," + gameCode + "," + gameVersion + "," + domain + "," + marketCode + "," + countryCode);

		// Parameters are checked in this order, and the first null or empty one is reported with
		// code WM_ERR_INVALID_PARAMETER and its name. countryCode is not checked here. With a null
		// callback, a failed check returns silently.
		if (context == null) {
			if (requestGateInfoCB != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "context is null"), null);
						}
					});
			}
			return;
		} else if (TextUtils.isEmpty(serverZone)) {
			// TextUtils.isEmpty rejects both null and "", so the "is null" messages also cover
			// empty strings.
			if (requestGateInfoCB != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "server zone is null"), null);
						}
					});
			}
			return;
		} else if (TextUtils.isEmpty(gameCode)) {
			if (requestGateInfoCB != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "gameCode is null"), null);
						}
					});
			}
			return;
		} else if (TextUtils.isEmpty(gameVersion)) {
			if (requestGateInfoCB != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "gameVersion is null"), null);
						}
					});
			}
			return;
		} else if (TextUtils.isEmpty(domain)) {
			if (requestGateInfoCB != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "domain is null"), null);
						}
					});
			}
			return;			
		} else if (TextUtils.isEmpty(marketCode)) {
			if (requestGateInfoCB != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "marketCode is null"), null);
						}
					});
			}
			return;
		}		

		// Reached only when every check passes. The Runnable captures the parameters, which is why
		// they are declared final.
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run()
			{
				try {
					// The HTTP wait and the JSON parsing happen here on the pool thread, off the
					// caller's thread.
					final ResponseData responseData = GateService.requestGateInfo(context, serverZone, gameCode, gameVersion, domain, marketCode, countryCode);

					// With a null callback the request still runs and its result is discarded.
					if (requestGateInfoCB != null) {
						UiThreadManager.runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									requestGateInfoCB.onGateInfoReceived(responseData.getResult(), (WmGateInfo)responseData.getResponse());
								}
							});
					}
				} catch (final Exception e) {
					// Any exception, including a failed cast, is reported as WM_ERR_UNKNOWN with the
					// exception text.
					WmLog.e(TAG, e.toString(), e);

					if (requestGateInfoCB != null) {
						UiThreadManager.runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									requestGateInfoCB.onGateInfoReceived(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_UNKNOWN, e.toString()), null);
								}
							});
					}
				}
			}
		});
	}


	/**
	 * Private, so the class is used only through its static members.
	 */
	private WmGate()
	{
		// NOP
	}
}
