/*
 * Stand-in for the platform's Tonic WebSocket server, part of the stand-in server program. A
 * request is the text [requestUri, uriData, body]; the reply is [requestUri, {"code": status}, body]
 * (the framing WebSocketManager reads). Success bodies of the auth URIs are {"content": ...}.
 *   auth://1.0/checkauth/<provider>   the player key "pk-<provider>-<user id>" of the auth data's
 *                                     user id (for the providers ProviderPages plays, only with a
 *                                     token it issued to that user); a player listed in data/players.json "restricted" under
 *                                     "<provider>:<user id>" gets 403 with the restriction as content
 *   auth://1.0/logout, delete/player  accepted
 *   auth://1.0/record/client, prs://1.0/heartbeat   kept, no reply
 *   push://push/2.1/register|allow|logout   the player's push settings (register answers them)
 *   promotion://whitewine/2.0/info|action|click|expose|close/...   data/promotions.json; an unknown
 *                                     promotion id gets 404; a closed completed one is gone
 *   banner://banner/1.0/ending/...    data/ending.json
 *   invite://invite_friends/1.0/put   accepted
 *   any other URI                     a custom game request: answered with {"uri", "echo": body},
 *                                     after the body's "delayMs" when it has one
 * Every request received is kept in order, so a run or a test can read it.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class TonicServer extends WebSocketServer {
    /** Providers whose tokens the stand-in's sign-in pages issue, so checkauth checks them. */
    private static final List<String> SIGNED_BY_PROVIDERS = Arrays.asList("weme", "facebook", "google", "naver", "yahoojp");

    /** Every request received, as [requestUri, uriData, body]. */
    public final List<JSONArray> received = Collections.synchronizedList(new ArrayList<>());

    private final StandInServer server;
    private final Map<String, JSONObject> pushSettings = new ConcurrentHashMap<>();
    private final Map<String, Set<Object>> closed = new ConcurrentHashMap<>();
    final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TonicServer-later");
        thread.setDaemon(true);
        return thread;
    });

    TonicServer(StandInServer server, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    /** The bodies received for URIs starting with the prefix (query and qid aside). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> bodies(String uriPrefix) {
        List<Map<String, Object>> bodies = new ArrayList<>();
        synchronized (received) {
            for (JSONArray request : received) {
                if (((String) request.get(0)).startsWith(uriPrefix)) {
                    bodies.add((Map<String, Object>) request.get(2));
                }
            }
        }
        return bodies;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(WebSocket connection, String text) {
        JSONArray request = (JSONArray) JSONValue.parse(text);
        received.add(request);
        String uri = (String) request.get(0);
        String path = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
        Map<String, Object> body = (Map<String, Object>) request.get(2);
        System.out.println("[standin] tonic " + path + " " + body);
        try {
            if (path.startsWith("auth://1.0/checkauth/")) {
                checkAuth(connection, uri, path.substring("auth://1.0/checkauth/".length()), body);
            } else if (path.equals("auth://1.0/logout") || path.equals("auth://1.0/delete/player")) {
                reply(connection, uri, 200, content(Boolean.TRUE));
            } else if (path.equals("auth://1.0/record/client") || path.equals("prs://1.0/heartbeat")) {
                return;
            } else if (path.startsWith("push://push/2.1/")) {
                push(connection, uri, path.substring("push://push/2.1/".length()), body);
            } else if (path.startsWith("promotion://whitewine/2.0/")) {
                promotion(connection, uri, path.substring("promotion://whitewine/2.0/".length()), body);
            } else if (path.startsWith("banner://banner/1.0/ending/games/")) {
                reply(connection, uri, 200, server.data("ending.json"));
            } else if (path.equals("invite://invite_friends/1.0/put")) {
                reply(connection, uri, 200, content(Boolean.TRUE));
            } else {
                JSONObject echo = new JSONObject();
                echo.put("uri", path);
                echo.put("echo", body);
                Object delay = body == null ? null : body.get("delayMs");
                later.schedule(() -> reply(connection, uri, 200, echo), delay == null ? 0 : ((Number) delay).longValue(), TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(connection, uri, 500, error(500, e.toString(), null));
        }
    }

    @SuppressWarnings("unchecked")
    private void checkAuth(WebSocket connection, String uri, String provider, Map<String, Object> authData) throws Exception {
        String userId = null;
        for (Map.Entry<String, Object> field : authData.entrySet()) {
            String key = field.getKey();
            if (key.endsWith("UserId") || key.equals("wemeMemberNo") || key.equals("deviceSeq")) {
                userId = String.valueOf(field.getValue());
            }
        }
        if (userId == null || userId.isEmpty()) {
            reply(connection, uri, 401, error(401, "no user id in the auth data", null));
            return;
        }
        String token = (String) authData.get("yahoojp".equals(provider) ? "yahoojpIdToken" : "accessToken");
        if (SIGNED_BY_PROVIDERS.contains(provider) && !server.providers.isToken(provider, userId, token)) {
            reply(connection, uri, 401, error(401, "the " + provider + " token is not valid", null));
            return;
        }
        Map<String, Object> restricted = (Map<String, Object>) server.data("players.json").get("restricted");
        Object restriction = restricted == null ? null : restricted.get(provider + ":" + userId);
        if (restriction != null) {
            reply(connection, uri, 403, error(403, "restricted player", restriction));
            return;
        }
        JSONObject player = new JSONObject();
        player.put("playerKey", "pk-" + provider + "-" + userId);
        reply(connection, uri, 200, content(player));
    }

    /** The push settings of a player: notifyYn, atNightYn, advertisementYn, all "Y" at first. */
    @SuppressWarnings("unchecked")
    private JSONObject pushSettings(Object playerKey) {
        return pushSettings.computeIfAbsent(String.valueOf(playerKey),
                key -> (JSONObject) JSONValue.parse("{\"notifyYn\":\"Y\",\"atNightYn\":\"Y\",\"advertisementYn\":\"Y\"}"));
    }

    @SuppressWarnings("unchecked")
    private void push(WebSocket connection, String uri, String action, Map<String, Object> body) {
        JSONObject settings = pushSettings(body.get("playerKey"));
        if (action.equals("register")) {
            // the device token is kept with the player's settings, which are the answer
            settings.put("deviceToken", body.get("deviceToken"));
            JSONObject answer = new JSONObject(settings);
            answer.remove("deviceToken");
            reply(connection, uri, 200, answer);
        } else if (action.equals("allow")) {
            settings.put("notifyYn", body.get("notification"));
            settings.put("atNightYn", body.get("atNightYn"));
            settings.put("advertisementYn", body.get("advertisementYn"));
            reply(connection, uri, 200, content(Boolean.TRUE));
        } else {
            reply(connection, uri, 200, new JSONObject());
        }
    }

    /** Promotions of data/promotions.json; a completed one, once closed, is gone for that player. */
    @SuppressWarnings("unchecked")
    private void promotion(WebSocket connection, String uri, String path, Map<String, Object> body) throws Exception {
        JSONObject promotions = server.data("promotions.json");
        String playerKey = path.substring(path.indexOf("playerkeys/") + "playerkeys/".length());
        Set<Object> closedByPlayer = closed.computeIfAbsent(playerKey, key -> ConcurrentHashMap.newKeySet());
        List<Map<String, Object>> completes = (List<Map<String, Object>>) promotions.get("completeList");
        completes.removeIf(complete -> closedByPlayer.contains(complete.get("promoId")));
        List<Object> known = new ArrayList<>();
        for (Map<String, Object> expose : (List<Map<String, Object>>) promotions.get("exposeList")) {
            known.add(expose.get("promoId"));
        }
        List<Object> asked = new ArrayList<>();
        if (body != null && body.get("promoId") != null) {
            asked.add(body.get("promoId"));
        } else if (body != null && body.get("promoIds") != null) {
            asked.addAll((List<Object>) body.get("promoIds"));
        }
        if (path.startsWith("info/")) {
            reply(connection, uri, 200, promotions);
        } else if (path.startsWith("close/")) {
            List<Object> closable = new ArrayList<>();
            completes.forEach(complete -> closable.add(complete.get("promoId")));
            if (!closable.containsAll(asked)) {
                reply(connection, uri, 404, error(404, "no completed promotion " + asked, null));
                return;
            }
            closedByPlayer.addAll(asked);
            reply(connection, uri, 200, new JSONObject());
        } else if ((path.startsWith("click/") || path.startsWith("expose/")) && !known.containsAll(asked)) {
            reply(connection, uri, 404, error(404, "no promotion " + asked, null));
        } else {
            reply(connection, uri, 200, new JSONObject());
        }
    }

    @SuppressWarnings("unchecked")
    static JSONObject content(Object content) {
        JSONObject body = new JSONObject();
        body.put("content", content);
        return body;
    }

    @SuppressWarnings("unchecked")
    static JSONObject error(int code, String desc, Object content) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("desc", desc);
        body.put("content", content);
        return body;
    }

    @SuppressWarnings("unchecked")
    void reply(WebSocket connection, String uri, int code, Object body) {
        JSONObject header = new JSONObject();
        header.put("code", code);
        JSONArray reply = new JSONArray();
        reply.add(uri);
        reply.add(header);
        reply.add(body);
        if (connection.isOpen()) {
            connection.send(reply.toJSONString());
        }
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
