/*
 * Opens each provider's sign-in dialog through the broker's wemeOAuth URIs, submits a form to its
 * web view, and logs in with the authData that comes back. Cancels, refusals and provider errors
 * are mapped to error codes. It also covers the sign-in that runs through LoginActivity and
 * returns via the game's activity result, the token refresh on a later start, and a provider that
 * cannot reach its server. Device auth seqs and device change close the file. Each test starts the
 * core first, since every broker call here needs it.
 */
package com.valdaria.weme;

import static host.Broker.async;
import static host.Broker.code;
import static host.Broker.json;
import static host.Broker.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.lx.restoria.LxDRestaurant;
import com.valdaria.weme.oauth.LoginActivity;

import host.AppHost;
import host.AppHostRunner;
import host.Broker;
import host.Browser;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The provider sign-in dialogs and the device auth, on the stand-in's provider pages. */
@RunWith(AppHostRunner.class)
public class ProviderLoginTest {
    /**
     * The base of the redirect URIs given to the providers that take one; the bare-redirect case
     * calls it directly.
     */
    private static final String CALLBACK = "http://127.0.0.1:18600/oauth/";
    private LxDRestaurant activity;

    @Before
    public void launchAndStart() throws Exception {
        activity = AppHost.launch().get();
        // The start must succeed, or no broker call below would reach a core.
        assertEquals(0, code(async(activity, "weme://start", WemeCoreTest.START)));
    }

    /**
     * The parameters for each provider key; any key not listed falls to the last set, which has an
     * empty scope list.
     */
    private static JSONObject params(String provider) {
        switch (provider) {
            case "weme":
                return json("{'clientId':'weme-client','clientSecret':'weme-secret'}");
            case "facebook":
                return json("{'appId':'fb-app','redirectUri':'" + CALLBACK + "facebook/callback','permissions':['public_profile']}");
            case "google":
                return json("{'clientId':'google-client','clientSecret':'google-secret','scopes':['openid']}");
            case "naver":
                return json("{'clientId':'naver-client','clientSecret':'naver-secret','redirectUri':'" + CALLBACK + "naver/callback'}");
            default:
                return json("{'clientId':'yahoo-client','scopes':[]}");
        }
    }

    private static String uri(String provider) {
        return "wemeOAuth://login" + ("yahoojp".equals(provider) ? "YahooJp" : Character.toUpperCase(provider.charAt(0)) + provider.substring(1));
    }

    /** Opens the provider's dialog through the broker and sends its page's form. */
    private JSONObject signIn(String provider, String form) throws Exception {
        // The broker call has to come first, since the dialog opens only then; dialogWebView finds
        // its web view by tag, and await returns the broker's answer.
        Broker.Pending pending = Broker.begin(activity, uri(provider), params(provider));
        Browser.submit(Browser.dialogWebView("wemesdk_dialog_webview"), form);
        return pending.await();
    }

    /**
     * Sends the authData under the "authData" key, requires a success code and returns the player
     * key the core now holds.
     */
    private String login(JSONObject authData) throws Exception {
        JSONObject params = new JSONObject();
        params.put("authData", authData);
        assertEquals(0, code(async(activity, "weme://login", params)));
        return (String) sync(activity, "weme://playerKey", null).get("playerKey");
    }

    /**
     * Clicks the top bar's close button, the way a player dismisses the dialog.
     */
    private static void closeLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag("wemesdk_dialog_topbar_close_button").performClick();
    }

    @Test
    public void eachProviderSignsInAndItsAuthDataLogsIn() throws Exception {
        // Each row holds a provider key, the user submitted in its form, and the authData field
        // that must carry that user.
        String[][] providers = {{"weme", "7001", "wemeMemberNo"}, {"facebook", "fb-3001", "fbUserId"},
                {"google", "g-4001", "googleUserId"}, {"naver", "nv-5001", "naverUserId"}, {"yahoojp", "yj-6001", "yahoojpUserId"}};
        for (String[] provider : providers) {
            JSONObject answer = signIn(provider[0], "user=" + provider[1]);
            assertEquals(provider[0], 0, code(answer));
            JSONObject authData = (JSONObject) answer.get("authData");
            assertEquals(provider[0], authData.get("authProvider"));
            assertEquals(provider[1], authData.get(provider[2]));
            // The server builds player keys as "pk-" + provider + "-" + user, for example
            // "pk-weme-7001".
            assertEquals("pk-" + provider[0] + "-" + provider[1], login(authData));
        }
    }

    @Test
    public void cancelsRefusalsAndProviderErrors() throws Exception {
        // The dialog is dismissed before any form is sent, which counts as a cancel.
        Broker.Pending closed = Broker.begin(activity, uri("weme"), params("weme"));
        Browser.dialogWebView("wemesdk_dialog_webview");
        closeLatestDialog();
        assertEquals(WmError.WmErrorCode.WM_ERR_USER_CANCELED, code(closed.await()));

        // A refusal counts as a cancel for two providers but as an auth failure for the third, and
        // an error from the provider is always an auth failure.
        assertEquals(WmError.WmErrorCode.WM_ERR_USER_CANCELED, code(signIn("facebook", "deny=1")));
        assertEquals(WmError.WmErrorCode.WM_ERR_USER_CANCELED, code(signIn("weme", "deny=1")));
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(signIn("weme", "fail=1")));
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(signIn("google", "fail=1")));
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(signIn("naver", "deny=1")));
        // a redirect with neither an error nor a token
        Broker.Pending bare = Broker.begin(activity, uri("facebook"), params("facebook"));
        WebView facebook = Browser.dialogWebView("wemesdk_dialog_webview");
        // Calling the client's shouldOverrideUrlLoading with the bare callback URL acts as a
        // redirect carrying neither an error nor a token.
        shadowOf(facebook).getWebViewClient().shouldOverrideUrlLoading(facebook, CALLBACK + "facebook/callback");
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(bare.await()));

        // a token the provider never issued is refused by the platform
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(async(activity, "weme://login",
                json("{'authData':{'authProvider':'facebook','fbUserId':'fb-3001','accessToken':'made-up'}}"))));
    }

    /**
     * Polls up to 200 × 20 ms for an activity started for a result, and returns null if none
     * appears.
     */
    private ShadowActivity.IntentForResult startedLogin() throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            AppHost.idle();
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void loginActivityFormComesBackThroughTheGame() throws Exception {
        JSONObject params = params("naver");
        // The landscape orientation passed here is checked on the LoginActivity below.
        params.put("orientation", "landscape");
        // a login still waiting is released by the next one, which then gets its own result
        Broker.Pending first = Broker.begin(activity, uri("naver"), params);
        // Takes the first login's started intent, so the next poll sees only the second one.
        startedLogin();
        Broker.Pending pending = Broker.begin(activity, uri("naver"), params);
        ShadowActivity.IntentForResult started = startedLogin();
        assertEquals(WmOAuth.REQUEST_CODE, started.requestCode);
        // The second login released the first, which ends with a non-zero code.
        assertNotEquals(0, code(first.await()));

        // Builds the LoginActivity from the captured intent; setup() takes it through its
        // lifecycle to resumed, so its dialog is up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, login.getRequestedOrientation());
        Browser.submit(Browser.dialogWebView("wemesdk_dialog_webview"), "user=nv-5002");
        // Waits up to about 4 s for the activity to finish with its result.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        // Hands the login's result code and intent back to the game activity, which completes the
        // pending broker call.
        shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        JSONObject answer = pending.await();
        assertEquals(0, code(answer));
        assertEquals("nv-5002", ((JSONObject) answer.get("authData")).get("naverUserId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tokensAreRefreshedWhenTheCoreStartsAgain() throws Exception {
        List<Map<String, Object>> checks = StandInServer.start().tonic.bodies("auth://1.0/checkauth/");
        for (String[] provider : new String[][] {{"weme", "7002"}, {"google", "g-4002"}, {"naver", "nv-5003"}}) {
            JSONObject authData = (JSONObject) signIn(provider[0], "user=" + provider[1]).get("authData");
            login(authData);
            // A new start with the stored login sends a checkauth for the provider. Its last
            // recorded body must carry a token other than the one from sign-in.
            assertEquals(0, code(async(activity, "weme://start", WemeCoreTest.START)));
            assertEquals(true, sync(activity, "weme://isAuthorized", null).get("authorized"));
            checks = StandInServer.start().tonic.bodies("auth://1.0/checkauth/" + provider[0]);
            String refreshed = (String) checks.get(checks.size() - 1).get("accessToken");
            assertNotEquals(provider[0], authData.get("accessToken"), refreshed);
        }

        // a reconnect whose refresh is refused ends the session
        JSONObject naver = (JSONObject) signIn("naver", "user=nv-5004").get("authData");
        // A refresh token the server never issued and an expiry of 0 force a refresh on the next
        // reconnect, and the server refuses it.
        naver.put("refresh_token", "rt-made-up");
        naver.put("expires_in", "0");
        login(naver);
        async(activity, "weme://suspend", null);
        // The connectivity broadcast makes the suspended core try to reconnect.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> sync(activity, "weme://isAuthorized", null).get("authorized").equals(false));
        // With the session ended, launching the game home also fails.
        assertEquals(false, WmWemeApp.launchGameHome(activity));
    }

    @Test
    public void twitterDialogFailsCleanlyWithoutItsServer() throws Exception {
        // Twitter's endpoints are fixed in the scribe library: keep them off the network
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            Broker.Pending pending = Broker.begin(activity, "wemeOAuth://loginTwitter",
                    json("{'consumerKey':'key','consumerSecret':'secret','callbackUrl':'" + CALLBACK + "twitter/callback'}"));
            // the request token call fails, and the login reports it
            assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(pending.await()));
        } finally {
            // Cleared in finally so that later tests are not proxied.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void devicesGetTheirOwnSeqsAndAChangeMovesOne() throws Exception {
        // Before any device login, a device change is not supported.
        assertEquals(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, code(async(activity, "wemeDeviceAuth://requestDeviceChange", null)));
        JSONObject first = (JSONObject) async(activity, "wemeDeviceAuth://loginDevice", null).get("authData");
        assertEquals("device", first.get("authProvider"));
        // A device login only returns authData; isDeviceLogin stays false until that authData is
        // used to log in.
        assertEquals(false, sync(activity, "wemeDeviceAuth://isDeviceLogin", null).get("deviceLogin"));

        // another device: another Android id
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");
        JSONObject second = (JSONObject) async(activity, "wemeDeviceAuth://loginDevice", null).get("authData");
        assertNotEquals(first.get("deviceId"), second.get("deviceId"));
        assertNotEquals(first.get("deviceSeq"), second.get("deviceSeq"));
        // Device player keys take the form "pk-device-" + seq.
        assertEquals("pk-device-" + second.get("deviceSeq"), login(second));
        assertEquals(true, sync(activity, "wemeDeviceAuth://isDeviceLogin", null).get("deviceLogin"));

        // the player moves the first device's account to this one
        Broker.Pending change = Broker.begin(activity, "wemeDeviceAuth://requestDeviceChange", null);
        // The form's "to" value names the seq of the device whose account moves here.
        Browser.submit(Browser.dialogWebView("wemesdk_dialog_webview"), "to=" + first.get("deviceSeq"));
        JSONObject moved = (JSONObject) change.await().get("authData");
        // The moved account keeps the first device's seq under this device's id.
        assertEquals(first.get("deviceSeq"), moved.get("deviceSeq"));
        assertEquals(second.get("deviceId"), moved.get("deviceId"));
    }
}
