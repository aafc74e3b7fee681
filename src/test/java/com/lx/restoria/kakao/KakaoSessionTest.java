/*
 * Drives the Kakao session with numeric JNI codes sent through sendJNIMessage and checks the
 * native callbacks that AppHost.engineCalls records. As the asserts trace it, 20001 starts the
 * session, 20002 logs in, 20003 ends with the friends callback, 20004 and 20008 end with logout,
 * and 20005 ends with unregistering. The "kg." system properties change how KGSessionForCustomUI
 * answers (a failing start, a refused login, other player IDs, message consent, country) and are
 * cleared after each test. Each test begins logged out, with the three static LxKakaoManager flags
 * reset.
 */
package com.lx.restoria.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lx.restoria.LxCocos2dxGLSurfaceView;
import com.lx.restoria.LxDRestaurant;
import com.teltarix.KGSessionForCustomUI;

import host.AppHost;
import host.AppHostRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The Kakao session, driven by the engine's JNI messages. */
@RunWith(AppHostRunner.class)
public class KakaoSessionTest {
    /**
     * Every property a test may set; clearing all of them after each test keeps a refused login or
     * another player ID from carrying over.
     */
    private static final List<String> SETTINGS = Arrays.asList("kg.start", "kg.login", "kg.playerId",
            "kg.serviceUserId", "kg.allowMessage", "kg.accessToken", "kg.country");

    @Before
    public void launch() throws Exception {
        AppHost.launch();
        // The manager's flags are static, so they are reset here together with the session before
        // each test.
        KGSessionForCustomUI.logout(LxDRestaurant.ms_LxDRestaurant, result -> { });
        LxKakaoManager.m_bKakaoLogin = false;
        LxKakaoManager.m_bPlatformLogin = false;
        LxKakaoManager.m_bSendPlatformID = false;
        AppHost.settle();
    }

    @After
    public void clearSettings() {
        SETTINGS.forEach(System::clearProperty);
    }

    /**
     * Sends the codes one at a time and settles after each, so a code's callbacks are recorded
     * before the next one goes out. The returned list is cumulative:
     * aLoggedInPlayerIsNotLoggedInAgain counts two login callbacks after two separate sends.
     */
    private static List<String> send(int... codes) throws InterruptedException {
        for (int code : codes) {
            LxCocos2dxGLSurfaceView.sendJNIMessage(code);
            AppHost.settle();
        }
        return AppHost.engineCalls();
    }

    private static long count(List<String> calls, String prefix) {
        return calls.stream().filter(call -> call.startsWith(prefix)).count();
    }

    @Test
    public void initLoginThenPlayGamesOnceAfterTheServerLogin() throws Exception {
        List<String> calls = send(20001, 20002);
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeOnKakaoInitComplete(0, \"game_server_url\", \"patch_server_url\", "));
        assertTrue(calls.get(1), calls.get(1).startsWith(
                "nativeOnKakaoLoginComplete(\"1001.kakao\", \"5001.kakao\", 1, \"kg-token-1001\", \"robolectric\", \"15\", \"fcm-"));
        // The Play Games callback needs both the Kakao login and CompleteServerLogin, so none has
        // been sent yet.
        assertEquals(0, count(calls, "nativeOnCompleteGPGSLogin"));

        // Called twice, yet the sublist from index 2 holds one Play Games callback, so a repeated
        // server login does not send it again.
        LxKakaoManager.CompleteServerLogin();
        LxKakaoManager.CompleteServerLogin();
        assertEquals(Arrays.asList("nativeOnCompleteGPGSLogin(\"g1001\")"),
                AppHost.engineCalls().subList(2, AppHost.engineCalls().size()));

        // a second player on the same device, who blocks messages
        calls = send(20004);
        assertEquals("nativeOnKakaoLogoutComplete()", calls.get(calls.size() - 1));
        System.setProperty("kg.playerId", "2002");
        System.setProperty("kg.serviceUserId", "6002");
        System.setProperty("kg.allowMessage", "false");
        calls = send(20002);
        // With allowMessage false the third argument becomes 0, where the first player had 1.
        assertTrue(calls.get(calls.size() - 1).startsWith("nativeOnKakaoLoginComplete(\"2002.kakao\", \"6002.kakao\", 0, \"kg-token-2002\""));
        // The whole list still has one Play Games callback, so the second player's login does not
        // send another.
        assertEquals(1, count(calls, "nativeOnCompleteGPGSLogin"));
    }

    @Test
    public void serverLoginFirstThenPlayGamesSendsOnArrival() throws Exception {
        // Reversed order: the server login comes first, and the Play Games callback then arrives
        // as the last call, right after the Kakao login.
        LxKakaoManager.CompleteServerLogin();
        List<String> calls = send(20001, 20002);
        assertEquals("nativeOnCompleteGPGSLogin(\"g1001\")", calls.get(calls.size() - 1));
    }

    @Test
    public void aLoggedInPlayerIsNotLoggedInAgain() throws Exception {
        send(20001, 20002);
        // Login is now set to refuse, yet a second 20002 reports completion for 1001 again with no
        // error, so the session is not asked to log in a player who is already logged in.
        System.setProperty("kg.login", "refuse");
        List<String> calls = send(20002);
        assertEquals(2, count(calls, "nativeOnKakaoLoginComplete(\"1001.kakao\""));
        assertEquals(0, count(calls, "nativeOnKakaoError"));
    }

    @Test
    public void refusedStartAndLoginReportTheirCodes() throws Exception {
        System.setProperty("kg.start", "fail");
        // A failing start reports its own code as the error and sends no init callback.
        assertEquals(Arrays.asList("nativeOnKakaoError(20001)"), send(20001));

        System.clearProperty("kg.start");
        System.setProperty("kg.login", "refuse");
        List<String> calls = send(20001, 20002);
        assertEquals("nativeOnKakaoError(20002)", calls.get(calls.size() - 1));
        assertEquals(0, count(calls, "nativeOnKakaoLoginComplete"));
    }

    @Test
    public void friendsLogoutOnlyWithdrawAndErrors() throws Exception {
        send(20001, 20002);
        // The asserts read from the end: n-4 comes from 20003, n-3 from 20008, n-2 from the
        // repeated login, and n-1 from 20005.
        List<String> calls = send(20003, 20008, 20002, 20005);
        int n = calls.size();
        assertEquals("nativeOnKakaoFriendsEnd()", calls.get(n - 4));
        assertEquals("nativeOnKakaoLogoutComplete()", calls.get(n - 3));
        assertEquals("nativeOnKakaoUnregisterComplete()", calls.get(n - 1));

        // onError passes its code unchanged to nativeOnKakaoError.
        LxCocos2dxGLSurfaceView.onError(7);
        calls = AppHost.engineCalls();
        assertEquals("nativeOnKakaoError(7)", calls.get(calls.size() - 1));

        System.setProperty("kg.country", "jp");
        // The country code is returned in upper case: "jp" becomes "JP".
        assertEquals("JP", LxDRestaurant.getKakaoDeviceCountryCode());
    }
}
