/*
 * Launches the app under AppHost and checks the static methods the engine calls: locale, client
 * version, server type, clipboard, advertising ID and remote log. The system properties a test
 * sets are cleared afterwards.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import host.AppHost;
import host.AppHostRunner;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The device and app info and the remote log, as the engine calls them. */
@RunWith(AppHostRunner.class)
public class DeviceInfoTest {
    @Before
    public void launch() throws Exception {
        AppHost.launch();
    }

    @After
    public void clearSettings() {
        System.clearProperty("lx.serverType");
        System.clearProperty("ads.advertisingId");
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        assertEquals("en", LxDRestaurant.getDeviceLang());
        assertEquals("US", LxDRestaurant.getDeviceCountryCode());
        // After the qualifiers switch to ja-rJP, both getters must report the new locale, so they
        // read it at call time.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        assertEquals("ja", LxDRestaurant.getDeviceLang());
        assertEquals("JP", LxDRestaurant.getDeviceCountryCode());

        assertEquals("1.0.0", LxCocos2dxGLSurfaceView.getClientVersion_AOS());
        // With no lx.serverType set the type is 1, and setting the property to 4 must show on the
        // next call.
        assertEquals(1, LxDRestaurant.getCurrentServerType());
        System.setProperty("lx.serverType", "4");
        assertEquals(4, LxDRestaurant.getCurrentServerType());

        LxDRestaurant.copyClipBoard("invite-123");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void advertisingIdOnlyOffTheMainThread() throws Exception {
        System.setProperty("ads.advertisingId", "ad-42");
        // Called on the test thread, getAdvertisingID returns null even with the property set. The
        // same call, queued to the GL thread and run by drainGlThread, returns the ID.
        assertNull(LxCocos2dxGLSurfaceView.getAdvertisingID());

        AtomicReference<String> fromGlThread = new AtomicReference<>();
        LxDRestaurant.m_glSurfaceView.queueEvent(() -> fromGlThread.set(LxCocos2dxGLSurfaceView.getAdvertisingID()));
        AppHost.drainGlThread();
        assertEquals("ad-42", fromGlThread.get());
    }

    @Test
    public void retrofitLogReachesTheLogServer() throws Exception {
        StandInServer server = StandInServer.start();
        LxCocos2dxGLSurfaceView.sendRetrofitLog("purchase", "gem_100 ok");
        // The log is sent asynchronously, so the test polls every 50 ms, up to 100 times (about 5
        // s). It looks for "tag: message".
        for (int i = 0; i < 100 && !server.logs.contains("purchase: gem_100 ok"); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.logs.contains("purchase: gem_100 ok"));
    }
}
