/*
 * Checks the push-consent value read by isAllowPushMessage and the Firebase topic subscription
 * that goes with it, in the beta zone (no server type) and in the zone selected by "lx.serverType"
 * = "4". The PUSH_ALLOW_OFF and PUSH_ALLOW_ON JNI messages switch consent and the "KR_BETA" topic,
 * and checkAgreement sets both and tells the engine. Each zone keeps its own value.
 */
package com.lx.restoria.weme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lx.restoria.LxCocos2dxGLSurfaceView;

import host.AppHost;
import host.AppHostRunner;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The player's push consent, kept per server zone with its push topic. */
@RunWith(AppHostRunner.class)
public class PushConsentTest {
    @Before
    public void launch() throws Exception {
        AppHost.launch();
    }

    @After
    public void clearServerType() {
        System.clearProperty("lx.serverType");
    }

    @Test
    public void messagesSwitchConsentAndTopicOfTheBetaZone() throws Exception {
        // A fresh beta zone starts with consent 1.
        assertEquals(1, LxCocos2dxGLSurfaceView.isAllowPushMessage());

        LxCocos2dxGLSurfaceView.sendJNIMessage(LxCocos2dxGLSurfaceView.PUSH_ALLOW_OFF);
        AppHost.idle();
        assertEquals(0, LxCocos2dxGLSurfaceView.isAllowPushMessage());
        assertFalse(FirebaseMessaging.getInstance().topics.contains("KR_BETA"));

        LxCocos2dxGLSurfaceView.sendJNIMessage(LxCocos2dxGLSurfaceView.PUSH_ALLOW_ON);
        AppHost.idle();
        assertEquals(1, LxCocos2dxGLSurfaceView.isAllowPushMessage());
        assertTrue(FirebaseMessaging.getInstance().topics.contains("KR_BETA"));
    }

    @Test
    public void theRealZoneKeepsItsOwnConsentAndAgreementReachesTheEngine() throws Exception {
        System.setProperty("lx.serverType", "4");
        LxCocos2dxGLSurfaceView.checkAgreement(false);
        // checkAgreement(false) stores 0 for this zone, leaves "KR_REAL" unsubscribed and still
        // reports the agreement to the engine.
        assertEquals(0, LxCocos2dxGLSurfaceView.isAllowPushMessage());
        assertFalse(FirebaseMessaging.getInstance().topics.contains("KR_REAL"));
        assertEquals(Arrays.asList("nativeOnCompleteAgreement()"), AppHost.engineCalls());

        LxCocos2dxGLSurfaceView.checkAgreement(true);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("KR_REAL"));

        System.clearProperty("lx.serverType");
        // Back in the beta zone, consent is still 1; the changes made in zone "4" did not touch
        // it.
        assertEquals(1, LxCocos2dxGLSurfaceView.isAllowPushMessage());
    }
}
