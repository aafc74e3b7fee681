/*
 * Sends periodic heartbeat requests that carry the player's identity and a running sequence
 * number. start and stop share a single Timer guarded by lock. start does nothing while a timer
 * exists. stop cancels the timer and clears it, so a later start builds a new timer and restarts
 * the sequence at 1.
 */
package com.valdaria.weme.service;

import android.content.Context;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.util.LocaleUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public final class PresenceService {
	private static final String SCHEME = "prs";
	private static final String VERSION = "1.0";
	private static final String TAG = "PresenceManager";

	private static AtomicLong sequenceId;
	private static Timer heartBeatTimer;
	private static TimerTask heartBeatTask;
	private static final Object lock = new Object();

	public static void initialize(Context context) {
	}

	public static void start() {
		WmLog.d(TAG, "start");
		synchronized (lock) {
			if (heartBeatTimer != null) {
				return;
			}
			sequenceId = new AtomicLong(1);

			// The default interval is in seconds. It is kept if the gate has no heartBeatInterval
			// value, or if reading or parsing that value throws. For a gate value of "60", the
			// period becomes 60000 ms.
			int heartbeatInterval = 120;

			try {
				String interval = (String) WmCore.getInstance().getGateInfo().getGameDomain()
						.getObject("heartBeatInterval");

				WmLog.d(TAG, "Get heartbeatInterval from Gate: " + interval);

				if (interval != null) {
					heartbeatInterval = Integer.parseInt(interval);

				}
				WmLog.d(TAG, "Set heartbeatInterval: " + heartbeatInterval);

			} catch (Exception e) {
				WmLog.e(TAG, e.toString() + " in start");
			}

			long period = heartbeatInterval * 1000;
			heartBeatTimer = new Timer();
			heartBeatTask = new HeartBeatTask();
			// The first heartbeat fires one full period after start, not immediately, and then
			// every period on the timer's own thread.
			heartBeatTimer.scheduleAtFixedRate(heartBeatTask, period, period);
			WmLog.d(TAG, "start: " + period);
		}
	}

	public static void stop() {
		WmLog.d(TAG, "stop");
		synchronized (lock) {
			if (heartBeatTimer != null) {
				heartBeatTimer.cancel();
				heartBeatTimer = null;
			}
		}
	}

	private static class HeartBeatTask extends TimerTask {
		@Override
		public void run() {
			sendHeartBeat();
		}
	}

	private static void sendHeartBeat() {
		WmLog.d(TAG, "sendHeartBeat: START");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("gameId", WmCore.getInstance().getGameId());
		data.put("playerKey", WmCore.getInstance().getPlayerKey());
		data.put("idp", WmCore.getInstance().getAuthData().getAuthProvider());
		data.put("os", SdkManager.getOSName());
		data.put("country", LocaleUtil.getCountry(SdkManager.getContext()));
		// getAndIncrement hands out 1, 2, 3 and so on in send order, one number per heartbeat.
		data.put("seq", sequenceId.getAndIncrement());
		// Fire-and-forget: no reply is read.
		TonicService.requestWithoutResponse(SCHEME, VERSION, "heartbeat", data);
		WmLog.d(TAG, "sendHeartBeat: END");
	}
}
