/*
 * Starts the core against the server's gate data and checks the queries it answers and the errors
 * that unplayable gates give. It covers login, logout, withdraw and the stored login, then suspend
 * and resume through both the broker and the activity lifecycle. Heartbeats and gate refreshes
 * follow the gate's intervals, and the custom request covers its answers, timeouts and reconnects.
 * gate() copies the default data into a temporary folder, edits gate.json and points the server at
 * the copy; restoreData() points it back after each test. START and kakao() are also used by the
 * other test classes in this package.
 */
package com.valdaria.weme;

import static host.Broker.async;
import static host.Broker.code;
import static host.Broker.json;
import static host.Broker.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lx.restoria.LxDRestaurant;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.service.TonicService;

import host.AppHost;
import host.AppHostRunner;
import host.Broker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The start and gate, the session and the custom request, through the broker. */
@RunWith(AppHostRunner.class)
public class WemeCoreTest {
    /**
     * The start parameters for every start in this package's tests.
     */
    static final JSONObject START = json("{'serverZone':'kr_beta','gameCode':'restoria','gameVersion':'1.0.0','domain':'kakao','marketCode':'google'}");

    /**
     * JUnit deletes its folders after each test, including the data copies made by gate().
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<LxDRestaurant> controller;
    private LxDRestaurant activity;
    private StandInServer server;
    private File defaultData;

    @Before
    public void launch() throws Exception {
        // The controller is kept so that the suspend test can pause and resume the activity.
        controller = AppHost.launch();
        activity = controller.get();
        server = StandInServer.start();
        defaultData = server.dataDir;
    }

    @After
    public void restoreData() {
        // Puts back the data directory that gate() may have replaced.
        server.dataDir = defaultData;
    }

    /**
     * Builds login parameters for one user, for example "1001" gives kakaoUserId "1001" and
     * accessToken "token-1001".
     */
    static JSONObject kakao(String userId) {
        return json("{'authData':{'authProvider':'kakao','kakaoUserId':'" + userId + "','accessToken':'token-" + userId
                + "','kakaoClientId':'client','kakaoSdkVer':'1.0'}}");
    }

    /** The stand-in's gate, changed for this test. */
    @SuppressWarnings("unchecked")
    private void gate(Consumer<Map<String, Object>> change) throws Exception {
        // Every call starts from the default data, so changes do not add up: the maintenance case
        // below still has the default client status.
        File data = folder.newFolder();
        for (File file : defaultData.listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        File gateFile = new File(data, "gate.json");
        // The gate is parsed, changed in place and written back before the server is pointed at
        // the copy.
        JSONObject gate = (JSONObject) JSONValue.parse(new String(Files.readAllBytes(gateFile.toPath()), "UTF-8"));
        change.accept(gate);
        Files.write(gateFile.toPath(), gate.toJSONString().getBytes("UTF-8"));
        server.dataDir = data;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> gate, String name) {
        // Returns the nested map itself, so a put on it changes the gate that is written back.
        return (Map<String, Object>) gate.get(name);
    }

    private String playerKey() {
        return (String) sync(activity, "weme://playerKey", null).get("playerKey");
    }

    @Test
    public void startsOnThePlayableGateAndAnswersItsQueries() throws Exception {
        assertEquals(0, code(async(activity, "weme://start", START)));

        // gateInfo and configuration echo the gate data and the START parameters.
        JSONObject gateInfo = (JSONObject) sync(activity, "weme://gateInfo", null).get("gateInfo");
        assertEquals("restoria-kr", ((Map<?, ?>) gateInfo.get("game_domain")).get("gameId"));
        assertEquals("1.0.0", ((Map<?, ?>) gateInfo.get("client")).get("version"));
        JSONObject configuration = (JSONObject) sync(activity, "weme://configuration", null).get("configuration");
        assertEquals("kr_beta", configuration.get("serverZone"));
        assertEquals("google", configuration.get("marketCode"));
        assertEquals("1.6.0", sync(activity, "weme://sdkVersion", null).get("sdkVersion"));
        // debugMode raises WmLog's level to VERBOSE.
        assertEquals(0, code(sync(activity, "weme://debugMode", null)));
        assertEquals(WmLog.VERBOSE, WmLog.getLoggingLevel());
        assertEquals(false, sync(activity, "weme://isAuthorized", null).get("authorized"));

        // a crash after a start still reaches the handler the app had before
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is set before the start, so that the start can take it as the
        // handler the app had before. After the start the default handler is the SDK's, and its
        // forwarding is counted.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            async(activity, "weme://start", START);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertEquals(1, crashes.size());
        } finally {
            // Restored in finally so that the recorder does not outlive the test.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void unplayableGatesGiveTheirErrors() throws Exception {
        // A client status of upgradeneed gives INVALID_VERSION, and finish gives SERVICE_CLOSED.
        gate(g -> section(g, "client").put("clientStatus", "upgradeneed"));
        assertEquals(WmError.WmErrorCode.WM_ERR_INVALID_VERSION, code(async(activity, "weme://start", START)));
        gate(g -> section(g, "client").put("clientStatus", "finish"));
        assertEquals(WmError.WmErrorCode.WM_ERR_SERVICE_CLOSED, code(async(activity, "weme://start", START)));
        // Any maintenance section makes the start fail with UNDER_MAINTENANCE.
        gate(g -> g.put("maintenance", json("{'id':'m1','reason':'update','maintenanceType':'game','begin':'20261201000000','end':'20261231000000'}")));
        assertEquals(WmError.WmErrorCode.WM_ERR_UNDER_MAINTENANCE, code(async(activity, "weme://start", START)));
        // the core is there to read the gate, but nobody logs in
        assertEquals(WmError.WmErrorCode.WM_ERR_UNDER_MAINTENANCE, code(async(activity, "weme://login", kakao("1001"))));

        // The status test is playable.
        gate(g -> section(g, "client").put("clientStatus", "test"));
        assertEquals(0, code(async(activity, "weme://start", START)));
    }

    @Test
    public void loginGivesEachPlayerAKeyAndARestrictedOneItsDetail() throws Exception {
        async(activity, "weme://start", START);
        // Counts the records before the login, so the first new record is at index records.
        int records = server.tonic.bodies("auth://1.0/record/client").size();
        assertEquals(0, code(async(activity, "weme://login", kakao("1001"))));
        assertEquals("pk-kakao-1001", playerKey());
        assertEquals(true, sync(activity, "weme://isAuthorized", null).get("authorized"));
        assertEquals("restoria-kr", sync(activity, "weme://gameId", null).get("gameId"));
        assertTrue(sync(activity, "weme://authData", null).toJSONString().contains("\"kakaoUserId\":\"1001\""));
        // The client record is posted in the background, so the test waits for it.
        AppHost.waitFor(() -> server.tonic.bodies("auth://1.0/record/client").size() > records);
        assertEquals("pk-kakao-1001", server.tonic.bodies("auth://1.0/record/client").get(records).get("playerKey"));

        assertEquals(0, code(async(activity, "weme://login", kakao("1002"))));
        assertEquals("pk-kakao-1002", playerKey());

        // The server's data marks user 9009 as restricted, and the error's detail carries the
        // reason and permit time.
        JSONObject restricted = async(activity, "weme://login", kakao("9009"));
        assertEquals(WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER, code(restricted));
        Map<?, ?> detail = (Map<?, ?>) ((Map<?, ?>) restricted.get("error")).get("detail");
        assertEquals("R01", detail.get("restrCode"));
        assertEquals("abusive trading", detail.get("restrReason"));
        assertEquals(1893456000000L, detail.get("permitTime"));
        assertEquals(false, sync(activity, "weme://isAuthorized", null).get("authorized"));
    }

    @Test
    public void logoutWithdrawAndTheStoredLogin() throws Exception {
        async(activity, "weme://start", START);
        async(activity, "weme://login", kakao("1001"));
        // The stored login is kept under the game id in the "AuthData" preferences, without the
        // plain access token.
        String stored = activity.getSharedPreferences("AuthData", Context.MODE_PRIVATE).getString("restoria-kr", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("token-1001"));

        // a new start finds the stored login and is authorized without a login
        async(activity, "weme://start", START);
        assertEquals(true, sync(activity, "weme://isAuthorized", null).get("authorized"));

        assertEquals(0, code(async(activity, "weme://logout", null)));
        assertEquals(false, sync(activity, "weme://isAuthorized", null).get("authorized"));
        // A logout with no session fails as an auth failure.
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(async(activity, "weme://logout", null)));

        async(activity, "weme://login", kakao("1001"));
        assertEquals(0, code(async(activity, "weme://withdraw", null)));
        // A withdraw posts exactly one player deletion and leaves the player unauthorized.
        assertEquals(1, server.tonic.bodies("auth://1.0/delete/player").size());
        assertEquals(false, sync(activity, "weme://isAuthorized", null).get("authorized"));
    }

    /** The SDK's pool has run all its work, a login's push registration and ending popup preload among it. */
    private static void awaitSdkWork() throws Exception {
        // Reads the SDK's private static pool by reflection and waits until it has no active
        // thread and an empty queue.
        Field field = ThreadPoolManager.class.getDeclaredField("threadPool");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        AppHost.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    private static long registrations() {
        // Counts the push service's log lines that begin with "Registered.".
        return ShadowLog.getLogsForTag("PushService").stream().filter(item -> item.msg.startsWith("Registered.")).count();
    }

    @Test
    public void suspendAndResumeFromTheBrokerAndFromTheActivity() throws Exception {
        // the launch resumes the session that an earlier test left; its work ends before this start
        awaitSdkWork();
        async(activity, "weme://start", START);
        // The baseline for the registration checks after the login and the resume.
        long registered = registrations();
        async(activity, "weme://login", kakao("1001"));
        // a request sent after the suspend would connect again
        awaitSdkWork();
        assertTrue(registrations() > registered);
        // The baseline for the checkauth counts below.
        int checks = server.tonic.bodies("auth://1.0/checkauth/kakao").size();

        // A suspend closes the connection, and a resume opens it again with one more checkauth.
        assertEquals(0, code(async(activity, "weme://suspend", null)));
        assertFalse(TonicService.isConnected());
        int preloads = server.tonic.bodies("banner://").size();
        assertEquals(0, code(async(activity, "weme://resume", null)));
        assertTrue(TonicService.isConnected());
        assertEquals(checks + 1, server.tonic.bodies("auth://1.0/checkauth/kakao").size());
        awaitSdkWork();
        // The resumed session registers for push again.
        assertTrue(registrations() > registered + 1);
        // the suspend expired the preloaded ending popup, so the resumed session fetches it again
        assertTrue(server.tonic.bodies("banner://").size() > preloads);

        // Pausing the activity disconnects, and resuming it sends a second checkauth.
        controller.pause();
        AppHost.waitFor(() -> !TonicService.isConnected());
        controller.resume();
        AppHost.waitFor(() -> server.tonic.bodies("auth://1.0/checkauth/kakao").size() == checks + 2);
        assertTrue(TonicService.isConnected());
    }

    @Test
    public void heartbeatsAndGateRefreshFollowTheGate() throws Exception {
        // Short heartbeat and lifetime values in the gate make a heartbeat and a gate refresh
        // arrive within the wait.
        gate(g -> {
            section(g, "game_domain").put("heartBeatInterval", "1");
            section(g, "game_domain").put("lifeTime", "1");
        });
        async(activity, "weme://start", START);
        JSONObject[] updated = new JSONObject[1];
        // Copies the refreshed gate map so that it can be checked after the callback.
        WmCore.getInstance().addGateInfoUpdateListener(info -> updated[0] = new JSONObject(info.getMap()));
        async(activity, "weme://login", kakao("1001"));

        AppHost.waitFor(() -> !server.tonic.bodies("prs://1.0/heartbeat").isEmpty() && updated[0] != null);
        Map<String, Object> heartbeat = server.tonic.bodies("prs://1.0/heartbeat").get(0);
        assertEquals("pk-kakao-1001", heartbeat.get("playerKey"));
        assertEquals("kakao", heartbeat.get("idp"));
        // The first heartbeat carries seq 1 and names the player and the identity provider.
        assertEquals(1L, heartbeat.get("seq"));
        assertTrue(updated[0].containsKey("game_domain"));
        // Suspends so that the heartbeats stop before the test ends.
        async(activity, "weme://suspend", null);
    }

    @Test
    public void customRequestAnswersOrTimesOut() throws Exception {
        async(activity, "weme://start", START);
        async(activity, "weme://login", kakao("1001"));

        // The server echoes the request body under response.body.echo, and JSON numbers come back
        // as Long.
        JSONObject answer = async(activity, "weme://request", json("{'uri':'game://1.0/inventory','header':{'method':'GET'},'body':{'item':7}}"));
        assertEquals(0, code(answer));
        Map<?, ?> response = (Map<?, ?>) answer.get("response");
        assertEquals("game://1.0/inventory", response.get("uri"));
        assertEquals(200L, ((Map<?, ?>) response.get("header")).get("code"));
        assertEquals(7L, ((Map<?, ?>) ((Map<?, ?>) response.get("body")).get("echo")).get("item"));

        // two in flight on one URI: each gets its own answer
        Broker.Pending first = Broker.begin(activity, "weme://request", json("{'uri':'mail','header':{},'body':{'mail':'first'}}"));
        Broker.Pending second = Broker.begin(activity, "weme://request", json("{'uri':'mail','header':{},'body':{'mail':'second'}}"));
        // Each answer is awaited in order and must echo its own body.
        for (Broker.Pending pending : new Broker.Pending[] {first, second}) {
            answer = pending.await();
            assertEquals(0, code(answer));
            Map<?, ?> echo = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) answer.get("response")).get("body")).get("echo");
            assertEquals(pending == first ? "first" : "second", echo.get("mail"));
        }

        // The server's delay is longer than the request's timeout, so the answer is
        // WM_ERR_TIMEOUT.
        answer = async(activity, "weme://request", json("{'uri':'game://1.0/slow','header':{},'body':{'delayMs':2500},'timeout':1}"));
        assertEquals(WmError.WmErrorCode.WM_ERR_TIMEOUT, code(answer));

        // one in flight when the connection closes: the next on its URI, on the new connection, gets its own answer
        Broker.Pending lost = Broker.begin(activity, "weme://request", json("{'uri':'game://1.0/mail','header':{},'body':{'mail':'lost','delayMs':1500},'timeout':4}"));
        // Waits until the server has received the lost request before the connection is closed.
        AppHost.waitFor(() -> server.tonic.bodies("game://1.0/mail").size() == 1);
        async(activity, "weme://suspend", null);
        async(activity, "weme://resume", null);
        answer = async(activity, "weme://request", json("{'uri':'game://1.0/mail','header':{},'body':{'mail':'next'},'timeout':3}"));
        assertEquals(0, code(answer));
        assertEquals("next", ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) answer.get("response")).get("body")).get("echo")).get("mail"));
        // The request lost with the old connection ends only by its own timeout.
        assertEquals(WmError.WmErrorCode.WM_ERR_TIMEOUT, code(lost.await()));
    }
}
