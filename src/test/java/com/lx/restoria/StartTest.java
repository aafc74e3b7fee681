/*
 * Launches the game's main activity and checks that start-up attaches the GL view, activates the
 * analytics and attribution SDKs, initialises Firebase, fills the permission list and sets
 * immersive mode, and that a later intent replaces the activity's intent. StandInServer's log
 * count is taken before launch so that only entries from this launch are examined. A "Start:"
 * entry must arrive when no server type is set, and none when "lx.serverType" is "4". The property
 * is cleared after each test.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.lx.restoria.util.LxPermissionUtil;

import host.AppHost;
import host.AppHostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(AppHostRunner.class)
public class StartTest {
    @After
    public void clearServerType() {
        System.clearProperty("lx.serverType");
    }

    @Test
    public void launcherStartsTheWholeSetUpChainAndLogsStart() throws Exception {
        StandInServer server = StandInServer.start();
        // Counting before launch makes index "before" point at the first entry this launch adds,
        // whatever earlier tests logged.
        int before = server.logs.size();

        ActivityController<LxDRestaurant> controller = AppHost.launch();
        LxDRestaurant activity = controller.get();

        assertNotNull(activity.findViewById(android.R.id.content));
        assertTrue(LxDRestaurant.m_glSurfaceView.getParent() != null);
        assertTrue(AppEventsLogger.activatedApp != null);
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.config.appToken);
        assertTrue(Adjust.resumed);
        assertTrue(AppsFlyerLib.getInstance().started);
        assertFalse(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
        assertFalse(LxPermissionUtil.m_listPermissions.isEmpty());
        // Only the sticky-immersive bit is tested, so other UI flags may be set as well.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // newIntent hands a new intent to the running activity; reading back the extra 7 shows
        // that getIntent now returns it.
        controller.newIntent(new Intent("com.lx.restoria.PUSH").putExtra("key", 7));
        assertEquals(7, activity.getIntent().getIntExtra("key", 0));
        // The start log can arrive after launch returns, so the test waits until the count grows
        // past "before".
        AppHost.waitFor(() -> server.logs.size() > before);
        assertTrue(server.logs.get(before).startsWith("Start: com.lx.restoria "));
    }

    @Test
    public void noRemoteLogOnTheRealServer() throws Exception {
        System.setProperty("lx.serverType", "4");
        StandInServer server = StandInServer.start();
        int before = server.logs.size();

        AppHost.launch();
        // There is no entry to wait for here, so a fixed 500 ms pause gives any log time to appear
        // before the counts are compared.
        Thread.sleep(500);

        assertEquals(before, server.logs.size());
    }
}
