/*
 * Drives the exit prompt the engine raises with ALERT_EXIT_GAME. Each test sends the message, lets
 * the main looper run and takes the newest Robolectric dialog. One test checks the texts and that
 * choosing Yes leads to exactly one engine call, nativeExitGame(). The other checks that No and
 * cancel close the dialog without any engine call, and that the next request opens a new dialog.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import host.AppHost;
import host.AppHostRunner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The exit dialog the engine asks for with message 80000. */
@RunWith(AppHostRunner.class)
public class ExitDialogTest {
    @Before
    public void launch() throws Exception {
        AppHost.launch();
    }

    /**
     * Sends the message, runs the queued work so the dialog gets built, and returns the newest
     * dialog Robolectric has seen. While a dialog is showing, a second call returns that same
     * object, and the assertSame below depends on this.
     */
    private static AlertDialog ask() {
        LxCocos2dxGLSurfaceView.sendJNIMessage(LxCocos2dxGLSurfaceView.ALERT_EXIT_GAME);
        AppHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void yesExitsTheGameOnTheGlThread() throws Exception {
        AlertDialog dialog = ask();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Do you want to quit the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is labelled No and the negative one Yes, so the clicks below pick
        // buttons by role: Yes is BUTTON_NEGATIVE.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // asked again while it is up: the same dialog stays
        assertSame(dialog, ask());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling after the click lets the exit call reach the engine before the calls are read.
        AppHost.idle();
        assertEquals(Arrays.asList("nativeExitGame()"), AppHost.engineCalls());
    }

    @Test
    public void noAndCancelCloseAndTheDialogCanOpenAgain() throws Exception {
        AlertDialog first = ask();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(first.isShowing());

        AlertDialog second = ask();
        assertNotSame(first, second);
        second.cancel();
        AppHost.idle();
        assertNotSame(second, ask());
        assertTrue(AppHost.engineCalls().isEmpty());
    }
}
