/*
 * Sends an install-referrer broadcast whose URL-encoded referrer carries offer_id and track_id,
 * and checks that InstallReferrerReceiver keeps the offer until the player's first login. That
 * login must post the tracking request for the track ID and an invite_friends put with the offer
 * and the player key, and then clear the stored offer. A second login of the same player sends
 * nothing, so a newly received offer stays stored.
 */
package com.valdaria.weme;

import static host.Broker.async;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lx.restoria.LxDRestaurant;
import com.valdaria.weme.installreferrer.InstallReferrerReceiver;

import host.AppHost;
import host.AppHostRunner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The install referrer, kept until the first login hands it to the platform. */
@RunWith(AppHostRunner.class)
public class InstallReferrerTest {
    @Test
    public void referrerGoesOutAtTheFirstLoginOnly() throws Exception {
        LxDRestaurant activity = AppHost.launch().get();
        StandInServer server = StandInServer.start();
        // The invite count is taken before the broadcast, so the poll below waits for a put beyond
        // it.
        int invited = server.tonic.bodies("invite://invite_friends/1.0/put").size();
        // The referrer is URL-encoded once: decoded, it reads offer_id=offer-55&track_id=track-9.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "offer_id%3Doffer-55%26track_id%3Dtrack-9"));
        AppHost.idle();
        assertEquals("offer-55", InstallReferrerReceiver.getOfferId(activity));

        async(activity, "weme://start", WemeCoreTest.START);
        async(activity, "weme://login", WemeCoreTest.kakao("1201"));
        String tracking = "POST /tracking/1.0/install/games/restoria/playerkeys/pk-kakao-1201/tracks/track-9";
        // Polls up to 200 times at 20 ms, about 4 seconds, until both the tracking request and a
        // new invite put appear; the asserts after the loop show which one is missing.
        for (int i = 0; i < 200 && !(server.pages.requests.contains(tracking)
                && server.tonic.bodies("invite://invite_friends/1.0/put").size() > invited); i++) {
            Thread.sleep(20);
        }
        assertTrue(server.pages.requests.contains(tracking));
        List<Map<String, Object>> invites = server.tonic.bodies("invite://invite_friends/1.0/put");
        assertEquals("offer-55", invites.get(invites.size() - 1).get("uri"));
        assertEquals("pk-kakao-1201", invites.get(invites.size() - 1).get("playerKey"));
        // Sending the offer clears it, so a later login has nothing to send.
        assertNull(InstallReferrerReceiver.getOfferId(activity));

        // the same player again: no first login, nothing more is sent
        int sent = server.tonic.bodies("invite://invite_friends/1.0/put").size();
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "offer_id%3Doffer-56"));
        AppHost.idle();
        async(activity, "weme://login", WemeCoreTest.kakao("1201"));
        AppHost.settle();
        // No new invite put for a login that is not the first.
        assertEquals(sent, server.tonic.bodies("invite://invite_friends/1.0/put").size());
        // The new offer stays stored because no first login consumed it.
        assertEquals("offer-56", InstallReferrerReceiver.getOfferId(activity));
    }
}
