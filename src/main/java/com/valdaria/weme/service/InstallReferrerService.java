/*
 * Sends install-referrer data stored by InstallReferrerReceiver to the server.
 * handleInstallReferrer reads the zone, game code and player key from WmCore, then tries two
 * independent uploads: an invite offer id sent through TonicService, and a tracking id sent as a
 * POST to the zone's tracking URL. Each upload runs on the thread pool. The stored referrer is
 * removed as soon as either upload has been scheduled, without waiting for a response.
 */
package com.valdaria.weme.service;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.installreferrer.InstallReferrerReceiver;
import com.valdaria.weme.serverInfo.WmServerInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class InstallReferrerService {
	private static final String TAG = "InstallReferrerService";

	public static final void handleInstallReferrer() {

		WmLog.d(TAG, "handleInstallReferrer");

		final WmCore core = WmCore.getInstance();
		final Context context = core.getContext();
		final WmCommonTypes.WmServerZone srvZone = core.getConfiguration().getServerZone();
		final String gamecode = core.getConfiguration().getGameCode();
		final String playerKey = core.getPlayerKey();

		boolean b = processInviteFriend(context, playerKey);
		// The non-short-circuit |= makes processTracking run even when the invite step already
		// returned true.
		b |= processTracking(context, srvZone, gamecode, playerKey);

		if (b)
			InstallReferrerReceiver.removeReferrer(context);
	}

	private static final boolean processInviteFriend(Context context, final String playerKey) {

		WmLog.d(TAG, "processInviteFriend");

		final String offerId = InstallReferrerReceiver.getOfferId(context);
		// With no stored offer id nothing is scheduled, so this step alone never causes the
		// referrer to be removed.
		if (TextUtils.isEmpty(offerId))
			return false;

		ThreadPoolManager.run(new Runnable() {

			private final String scheme = "invite";
			private final String version = "invite_friends/1.0";

			@Override
			public void run() {
				WmLog.d(TAG, "[in] offer id send");

				// @formatter:off
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("uri", offerId);
				data.put("playerKey", playerKey);
				// @formatter:on

				ResponseData rspData = TonicService.requestWeme(scheme, version, "put", data);
				WmLog.d(TAG, "[out] offer id send: " + rspData);
			}
		});

		return true;
	}

	private static final boolean processTracking(final Context context, final WmCommonTypes.WmServerZone srvZone,
			final String gamecode, final String playerKey) {

		WmLog.d(TAG, "processTracking");

		final String trackId = InstallReferrerReceiver.getTrackId(context);
		if (TextUtils.isEmpty(trackId))
			return false;

		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				WmLog.d(TAG, "[in] track id send");

				// The tracking base is joined with no separator, so it must end with a slash. For
				// base B/, game g1, player p1 and track t1, this yields
				// B/1.0/install/games/g1/playerkeys/p1/tracks/t1. The server list is parsed here,
				// on the worker thread.
				String url = String.format("%s1.0/install/games/%s/playerkeys/%s/tracks/%s",
						WmServerInfo.getServerInfoWithServerZone(context, srvZone).getWemeTracking(), gamecode, playerKey, trackId);

				Object rspData = HttpManager.requestPOST(context, url, null, null, HttpManager.HttpResponseType.STRING);
				WmLog.d(TAG, "[out] track id send: " + rspData);
			}
		});

		return true;
	}
}
