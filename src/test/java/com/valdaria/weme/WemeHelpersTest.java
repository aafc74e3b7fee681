/*
 * Tests the SDK's device-info, Weme-app launch, logging, URL-building, transaction-id and HTTPS
 * helpers inside the Android host that AppHostRunner sets up. Each test that needs the app first
 * calls AppHost.launch, which brings up the launcher activity. The launch test then uses Broker to
 * start and log in, so the SDK holds a user for the game-home link. The logging test changes the
 * SDK-wide log level and listener list, and sets the level to ERROR before it ends.
 */
package com.valdaria.weme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.util.NumberUtil;
import com.valdaria.weme.util.StringUtil;

import host.AppHost;
import host.AppHostRunner;
import host.Broker;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The SDK's device, app-launch and log helpers. */
@RunWith(AppHostRunner.class)
public class WemeHelpersTest {
    @Test
    public void deviceInfo() throws Exception {
        AppHost.launch();
        assertEquals("15", WmSystem.getOSVersion());
        assertEquals("15", WmSystem.getOSMajorVersion());
        // Two calls on the same Application must give the same value, so the UUID is stable rather
        // than fresh per call.
        String uuid = WmSystem.generateUUID(RuntimeEnvironment.getApplication());
        assertEquals(uuid, WmSystem.generateUUID(RuntimeEnvironment.getApplication()));
        // The device key must be exactly 40 lowercase hex characters.
        assertTrue(WmSystem.getDeviceKey(RuntimeEnvironment.getApplication()).matches("[0-9a-f]{40}"));
    }

    @Test
    public void wemeAppLaunchesWhenInstalled() throws Exception {
        android.app.Activity activity = AppHost.launch().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Nothing handles the weme scheme yet, so the app counts as not installed and launchHome
        // reports failure.
        assertFalse(WmWemeApp.isInstalled(activity));
        assertFalse(WmWemeApp.launchHome(activity));
        WmWemeApp.launchMarketApp(activity);
        // getNextStartedActivity returns the intent the shadow recorded, here the store page for
        // the package.
        assertEquals(Uri.parse("market://details?id=com.valdaria.weme"), app.getNextStartedActivity().getData());

        // Registers an activity that opens VIEW intents with scheme "weme", which is what lets
        // launchGameHome succeed below.
        AppHost.installApp("com.valdaria.weme", "weme");
        // Start and then login must run first; the login supplies userId 1001 and playerKey
        // pk-kakao-1001, which appear in the launched link.
        Broker.async(activity, "weme://start", WemeCoreTest.START);
        Broker.async(activity, "weme://login", WemeCoreTest.kakao("1001"));

        assertTrue(WmWemeApp.launchGameHome(activity));
        Uri launched = app.getNextStartedActivity().getData();
        assertEquals("weme://execute?uri=wemeui%3A%2F%2Fgame.home%3FgameCode%3Drestoria%26platformCode%3D7%26userId%3D1001%26playerKey%3Dpk-kakao-1001",
                launched.toString());
    }

    @Test
    public void logLevelsAndListeners() throws Exception {
        // Synchronized because the test reads the list while polling for listener calls that may
        // arrive later.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        WmLog.WmLoggingEventListener listener = (level, tag, msg, tr) -> heard.add(level + " " + msg);
        WmLog.addLoggingEventListener(listener);
        WmLog.setLoggingLevel(WmLog.WARN);
        WmLog.d("T", "quiet");
        WmLog.e("T", "loud");
        // Polls at most 100 × 10 ms, about one second, for both events.
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            Thread.sleep(10);
        }
        WmLog.removeLoggingEventListener(listener);
        // With the level at WARN, the listener still hears the DEBUG message.
        assertTrue(heard.contains(WmLog.DEBUG + " quiet"));
        assertTrue(heard.contains(WmLog.ERROR + " loud"));
        // An out-of-range level throws, and the next assertion shows the level stays at WARN.
        assertThrows(IllegalArgumentException.class, () -> WmLog.setLoggingLevel(9));
        assertEquals(WmLog.WARN, WmLog.getLoggingLevel());
        WmLog.setLoggingLevel(WmLog.ERROR);
    }

    @Test
    public void requestUrlsTransactionIdsAndCertificates() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2 3");
        // The space becomes "+"; a URL without a query gets "?".
        assertEquals("http://h/p?b=2+3", StringUtil.makeRequestUrl("http://h/p", params));
        // A URL that already has a query gets the parameters appended with "&".
        assertEquals("http://h/p?a=1&b=2+3", StringUtil.makeRequestUrl("http://h/p?a=1", params));
        assertNotEquals(NumberUtil.getTransactionId(), NumberUtil.getTransactionId());

        // a test server ("alpha-" in its authority) with a certificate nobody trusts is refused
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/self-signed.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // The server only presents its own key, so no trust managers are given.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The user-info part "alpha-test" puts "alpha-" into the authority without changing
            // the host.
            String url = "https://alpha-test@127.0.0.1:" + server.getAddress().getPort() + "/";
            // The expected 599 shows the handler's "ok" with status 200 never reached the client.
            assertEquals(599, HttpManager.requestGET(null, url, null, HttpManager.HttpResponseType.STRING).getStatusCode());
        } finally {
            server.stop(0);
        }
    }
}
