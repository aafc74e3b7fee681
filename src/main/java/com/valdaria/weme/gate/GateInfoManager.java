/*
 * Loads gate info through WmGate, caches the accepted result and passes it to registered listeners
 * on the UI thread. loadGateInfo holds lock and blocks on a MutexLock until WmGate's callback
 * stores a result and unlocks it. Each callback arms a one-shot Timer. The Timer's task marks the
 * cache stale and, while autoRefresh is set, reloads, which arms the next timer. stopAutoRefresh
 * ends this cycle until loadGateInfo is called again.
 */
package com.valdaria.weme.gate;

import android.content.Context;

import com.valdaria.weme.WmConfiguration;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.serverInfo.WmServerInfo;
import com.valdaria.weme.util.MutexLock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class GateInfoManager {

	private static final String TAG = "GateInfoManager";


	private final Context context;
	private final WmConfiguration config;
	private final Object lock = new Object();
	private final List<WmCore.WmGateInfoUpdateListener> listenerList = new ArrayList<WmCore.WmGateInfoUpdateListener>();

	private WmGateInfo cachedGateInfo;
	/**
	 * Volatile because stopAutoRefresh writes it without taking lock while the timer thread reads
	 * it.
	 */
	private volatile boolean autoRefresh = false;
	/**
	 * While true, loadGateInfo answers from the cache without sending a request.
	 */
	private boolean cachedDataValid = false;
	private Timer refreshTimer;


	public GateInfoManager(Context context, WmConfiguration config)
	{
		this.context = context;
		this.config = config;
	}

	public WmGateInfo getGateInfo()
	{
		return cachedGateInfo;
	}

	public ResponseData loadGateInfo()
	{
		synchronized(lock) {
			// Any call turns auto refresh back on, even after stopAutoRefresh.
			autoRefresh = true;

			if (cachedDataValid) {
				return new ResponseData(WmError.getSuccessResult(WmGate.WM_ERR_DOMAIN_GATE), cachedGateInfo);
			}

			final MutexLock mutexLock = MutexLock.createLock();

			WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(context, config.getServerZone());

			if (serverInfo == null) {
				return new ResponseData(WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_PARSING_FAILURE, "resource not install in res/xml"), null);
			}


			WmGate.requestGateInfo(context,
								   serverInfo.getWemeGate(),
								   config.getGameCode(),
								   config.getGameVersion(),
								   config.getDomain(),
								   config.getMarketCode(),
								   serverInfo.getWemeCountryCode(),
								   new WmGate.WmRequestGateInfoCB() {
									   @Override
									   public void onGateInfoReceived(WmError err, WmGateInfo gateInfo)
									   {
										   if (err.isSuccess()) {
											   // GATE 정보 유효성 검증
											   if (gateInfo.getGame() != null && gateInfo.getGameDomain() != null && gateInfo.getClient() != null) {
												   // Only info that has game, game domain and client
												   // sections is cached, so checkPlayable can read
												   // getClient on cached info.
												   cachedGateInfo = gateInfo;
												   cachedDataValid = true;

												   notifyUpdateEvent(gateInfo);

												   mutexLock.setData("result", err);
											   } else {
												   WmLog.e(TAG, "GATE Info is invalid: " + gateInfo);

												   mutexLock.setData("result", WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE));
											   }
										   } else {
											   mutexLock.setData("result", err);
										   }

										   // The timer is armed on failure too, so a failed load
										   // is retried. With no cached info, the lifetime lookup
										   // throws a NullPointerException and the 60 second
										   // default is used.
										   setRefreshTimer();
										  
										   mutexLock.unlock();
									   }
								   });

			// Every callback branch stores "result" before unlocking, so getData below yields a
			// WmError.
			mutexLock.lock();

			WmError result = (WmError)mutexLock.getData("result");

			// On failure this still returns the previously accepted info, or null if none was ever
			// accepted.
			return new ResponseData(result, cachedGateInfo);
		}
	}

	public void stopAutoRefresh()
	{
		autoRefresh = false;
	}

	public void addGateInfoUpdateListener(WmCore.WmGateInfoUpdateListener listener)
	{
		synchronized(listenerList) {
			listenerList.add(listener);
		}
	}

	public void removeGateInfoUpdateListener(WmCore.WmGateInfoUpdateListener listener)
	{
		synchronized(listenerList) {
			listenerList.remove(listener);
		}
	}

	/**
	 * Checks run in order and the first hit wins: null info, then maintenance data, then client
	 * status. Any other status, including recommended upgrade and unknown, passes as success.
	 */
	public static WmError checkPlayable(WmGateInfo gateInfo)
	{
		if (gateInfo == null) {
			return WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);
		}

		//점검중
		if (gateInfo.getMaintenance() != null) {
			return WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_UNDER_MAINTENANCE);
		}

		//업데이트 필요.
		WmGateTypes.WmGateServiceStatus status = gateInfo.getClient().getStatus();
		if (status == WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UPGRADE_ESSENTIAL) {
			return WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_INVALID_VERSION);
		}

		//서비스 종료.
		if (status == WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_FINISHED) {
			return WmError.getResult(WmGate.WM_ERR_DOMAIN_GATE, WmError.WmErrorCode.WM_ERR_SERVICE_CLOSED);
		}

		return WmError.getSuccessResult(WmGate.WM_ERR_DOMAIN_GATE);
	}

	private void notifyUpdateEvent(final WmGateInfo updatedGateInfo)
	{
		// Iterates under the list's monitor and posts one UI task per listener, so each listener
		// runs later rather than inside this lock.
		synchronized(listenerList) {
			for(final WmCore.WmGateInfoUpdateListener listener : listenerList) {
				UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							listener.onGateInfoUpdated(updatedGateInfo);
						}
					});
			}
		}
	}

	private void setRefreshTimer()
	{
		int lifeTimeSec = 60; // defalt 1 minute

		try{
			String strSec =(String)cachedGateInfo.getGameDomain().getObject("lifeTime");
			WmLog.d(TAG, "Get lifetime from Gate: " + strSec);
			if(strSec!=null)
				lifeTimeSec = Integer.parseInt(strSec);
			WmLog.d(TAG, "Set lifetime: " + lifeTimeSec);
		} catch(Exception e) {
			WmLog.e(TAG, e.toString() + " in setRefreshTimer");
		} 

		// For a lifeTime of "300" this gives 300000 ms. A value that parseInt rejects, or one that
		// is not a String, is caught and 60 is kept.
		long lifeTimeMSec = lifeTimeSec * 1000; // to miliseconds
		
		if(refreshTimer != null)
			refreshTimer.cancel();

		refreshTimer = new java.util.Timer();
		RefreshTimerTask refreshTimerTask = new RefreshTimerTask();
		refreshTimer.schedule(refreshTimerTask, lifeTimeMSec);
	}


	private class RefreshTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized(lock) {
				// Clearing validity first makes the nested loadGateInfo skip its cache check and
				// send a new request.
				cachedDataValid = false;

				if (autoRefresh) {
					loadGateInfo();
				}
			}
		}
	}
}
