/*
 * Walks LxDRestaurant.permissionsCheck through POST_NOTIFICATIONS and then READ_MEDIA_IMAGES, one
 * request at a time under request code 90000, and answers each request by sending a result back
 * through the activity. The engine hears nativePermissionsCheckResult only once both are granted.
 * A denial is asked again while the platform says a rationale should be shown. Otherwise a dialog
 * offers the app's settings page and LxPermissionUtil.m_bResumeCheckPermission is raised, so the
 * next resume checks again and moves on.
 */
package com.lx.restoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.lx.restoria.util.LxPermissionUtil;

import host.AppHost;
import host.AppHostRunner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The runtime permissions, asked one at a time with request code 90000. */
@RunWith(AppHostRunner.class)
public class PermissionsTest {
    private ActivityController<LxDRestaurant> controller;
    private LxDRestaurant activity;

    @Before
    public void launch() throws Exception {
        controller = AppHost.launch();
        activity = controller.get();
    }

    /**
     * Each request is expected to ask for one permission, so only the first name is returned.
     */
    private String asked() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(90000, request.requestCode);
        return request.requestedPermissions[0];
    }

    /** Plays the system's permission dialog: its result goes back through the activity as Android sends it. */
    private void answer(String permission, boolean granted) {
        // The grant is recorded with the application first, so later checks of the permission see
        // it.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // The permission request shows up as an activity started for result. The test answers it
        // with the names and results extras the platform uses, so the reply goes through the
        // activity's own result path.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { permission })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void eachPermissionInTurnThenTheEngineHears() throws Exception {
        LxDRestaurant.permissionsCheck();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked());
        answer(Manifest.permission.POST_NOTIFICATIONS, true);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked());
        assertTrue(AppHost.engineCalls().isEmpty());
        answer(Manifest.permission.READ_MEDIA_IMAGES, true);
        assertEquals(Arrays.asList("nativePermissionsCheckResult()"), AppHost.engineCalls());

        // all granted: a new check asks nothing and answers at once
        LxDRestaurant.permissionsCheck();
        assertEquals(2, AppHost.engineCalls().size());
    }

    @Test
    public void aDenialIsAskedAgainOrExplainedAndCheckedOnResume() throws Exception {
        LxDRestaurant.permissionsCheck();
        // With a rationale due, the denial leads straight to asking for the same permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        answer(Manifest.permission.POST_NOTIFICATIONS, false);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked());

        // Without a rationale, the denial brings up the settings dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        answer(Manifest.permission.POST_NOTIFICATIONS, false);
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may be started before the settings screen, so the loop skips ahead to
        // the application details settings intent.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The settings page is opened for this package, and the flag marks that the check should
        // run again on resume.
        assertEquals("package:com.lx.restoria", started.getDataString());
        assertTrue(LxPermissionUtil.m_bResumeCheckPermission);

        // back from the settings with the permission granted: the check goes on by itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Pause then resume replays the return from settings. The resume check sees the grant,
        // asks for READ_MEDIA_IMAGES next and lowers the flag.
        controller.pause().resume();
        assertArrayEquals(new String[] { Manifest.permission.READ_MEDIA_IMAGES }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(false, LxPermissionUtil.m_bResumeCheckPermission);
    }
}
