/*
 * Runs Google sign-in from LxKakaoManager.loginGoogle through the One Tap chooser and the activity
 * result into Firebase Auth, then checks which engine calls follow. The system properties in
 * SETTINGS set the outcome for each case: the uid the sign-in yields, an id token of none, or a
 * failing Firebase auth. They are cleared after each test so one case does not leak into the next,
 * and each test starts signed out.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.lx.restoria.kakao.LxKakaoManager;

import host.AppHost;
import host.AppHostRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Google sign-in through One Tap and Firebase Auth. */
@RunWith(AppHostRunner.class)
public class GoogleSignInTest {
    private static final List<String> SETTINGS = Arrays.asList("google.uid", "google.idToken", "firebase.auth");
    private LxDRestaurant activity;

    @Before
    public void launch() throws Exception {
        activity = AppHost.launch().get();
        LxKakaoManager.signOutGoogle();
    }

    @After
    public void clearSettings() {
        SETTINGS.forEach(System::clearProperty);
    }

    /** Plays One Tap: the chooser started for result answers with the account it offers. */
    private List<String> chooseAccount(int resultCode, boolean withData) throws Exception {
        LxKakaoManager.loginGoogle();
        AppHost.idle();
        // The request code is passed back into onActivityResult below, so it has to be RC_SIGN_IN.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(LxKakaoManager.RC_SIGN_IN, request.requestCode);
        // Sending the request starts the chooser's activity. That started intent is handed back as
        // the result data when withData is true, and null is passed otherwise.
        request.send();
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity.onActivityResult(request.requestCode, resultCode, withData ? chosen : null);
        AppHost.settle();
        return AppHost.engineCalls();
    }

    @Test
    public void oneTapAccountSignsInAndReachesTheEngine() throws Exception {
        System.setProperty("google.uid", "g-uid-77");
        assertEquals(Arrays.asList("nativeOnCompleteGoogleLogin(\"g-uid-77\")"), chooseAccount(Activity.RESULT_OK, true));

        // signed in already: no One Tap, straight to the engine
        LxKakaoManager.loginGoogle();
        // Two calls in total: the first came from the One Tap round and the second from this
        // direct login with the same uid.
        assertEquals(2, AppHost.engineCalls().size());
        assertEquals("nativeOnCompleteGoogleLogin(\"g-uid-77\")", AppHost.engineCalls().get(1));

        LxKakaoManager.signOutGoogle();
        // Signing out clears the Firebase user, which is how each test starts from a signed-out
        // state.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void failuresReachNoNativeCall() throws Exception {
        // Each case below runs the full chooser round. A cancel without data, a token of none, or
        // a failed Firebase sign-in must each leave the engine list empty.
        assertTrue(chooseAccount(Activity.RESULT_CANCELED, false).isEmpty());

        System.setProperty("google.idToken", "none");
        assertTrue(chooseAccount(Activity.RESULT_OK, true).isEmpty());

        // The token setting is cleared first, so only the Firebase failure is in play.
        System.clearProperty("google.idToken");
        System.setProperty("firebase.auth", "fail");
        assertTrue(chooseAccount(Activity.RESULT_OK, true).isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
