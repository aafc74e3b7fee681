/*
 * Stand-in for the sign-in providers and the platform's device-auth pages, part of the stand-in
 * server program (res/xml/wm_oauth.xml and wm_server_list.xml point at them). No third party is
 * called: codes and tokens are made here and kept in memory.
 *   /oauth/<provider>/authorize   the provider's login page. Without "user" it is a form; the form
 *                                 sends "user" (the account signing in) or "deny" (the user refuses;
 *                                 "fail" plays a provider failure instead); then it redirects
 *                                 to the redirect URI as each provider does: weme and facebook with
 *                                 a token in the fragment, google, naver and yahoojp with a code
 *   /oauth/<provider>/token       code or refresh token -> tokens (POST form)
 *   /oauth/weme/refresh           weme's token refresh (GET)
 *   /oauth/<provider>/me          the signed-in user (token as access_token or Bearer); naver as XML
 *   /device/auth                  registers a device: one device_seq per device_id
 *   /device/change                the device-change page: a form for the device_seq ("to") of the
 *                                 account to move to this device_id; then returns to returnurl with
 *                                 result, device_seq and type
 * Tokens last 3600 s; weme's expires_in is the expiry time in ms, the others' are seconds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONObject;

/**
 * Codes and tokens live only in this object's memory, with no signing and no client registration,
 * unlike the real providers, which keep and check them on their own servers.
 */
final class ProviderPages {
    private static final long TOKEN_SECONDS = 3600;

    /** Codes and tokens made here: value {provider, user}. */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private final Map<String, String> deviceSeqs = new ConcurrentHashMap<>();
    private final AtomicInteger nextDeviceSeq = new AtomicInteger(1001);

    void register(HttpServer http) {
        http.createContext("/oauth/", this::oauth);
        http.createContext("/device/", this::device);
    }

    /** True when the token was made here for that provider's user. */
    boolean isToken(String provider, String user, String token) {
        // Issued tokens never expire here, though the answers announce a 3600 s lifetime; a real
        // provider refuses an access token once its lifetime has passed.
        String[] owner = token == null ? null : issued.get(token);
        return owner != null && owner[0].equals(provider) && owner[1].equals(user);
    }

    private String issue(String kind, String provider, String user) {
        String value = kind + "-" + provider + "-" + UUID.randomUUID();
        issued.put(value, new String[] {provider, user});
        return value;
    }

    private void oauth(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String provider = path.length > 3 ? path[2] : "";
        String page = path.length > 3 ? path[3] : "";
        Map<String, String> query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(StandInServer.parseQuery(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        System.out.println("[standin] oauth " + provider + " " + page);
        switch (page) {
            case "authorize":
                authorize(exchange, provider, query);
                break;
            case "token":
                token(exchange, provider, query);
                break;
            case "refresh":
                wemeRefresh(exchange, query);
                break;
            case "me":
                me(exchange, provider, query);
                break;
            default:
                StandInServer.reply(exchange, 404, "text/plain", "no such page");
        }
    }

    private void authorize(HttpExchange exchange, String provider, Map<String, String> query) throws IOException {
        // The redirect URI is used exactly as sent, not matched against one registered for the
        // client as real OAuth providers require.
        String redirect = query.get("redirect_uri");
        String user = query.get("user");
        String refused = query.containsKey("deny") ? "user_denied" : query.containsKey("fail") ? "server_error" : null;
        // Any name sent as user signs in with no password or consent step, where a real provider
        // makes the account holder authenticate.
        if (user == null && refused == null) {
            StandInServer.reply(exchange, 200, "text/html", "<html><body><h1>" + provider + " sign-in</h1><form method=\"get\">"
                    + "<input name=\"user\"/><button>Sign in</button><button name=\"deny\" value=\"1\">Deny</button></form></body></html>");
            return;
        }
        String location;
        if (refused != null) {
            location = "weme".equals(provider)
                    ? redirect + "#error_no=" + ("user_denied".equals(refused) ? 268435466 : 268435457) + "&error_msg=" + refused
                    : redirect + "?error=" + ("user_denied".equals(refused) ? "access_denied" : refused) + "&error_reason=" + refused;
        } else if ("weme".equals(provider)) {
            location = redirect + "#state=" + query.get("state") + "&access_token=" + issue("at", provider, user)
                    + "&expires_in=" + expiryMillis() + "&member_number=" + user;
        } else if ("facebook".equals(provider)) {
            location = redirect + "#access_token=" + issue("at", provider, user) + "&expires=" + TOKEN_SECONDS;
        } else {
            location = redirect + "?code=" + issue("code", provider, user)
                    + (query.containsKey("state") ? "&state=" + query.get("state") : "");
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * No client_id or client_secret is checked at this token page, while real OAuth token
     * endpoints authenticate the client.
     */
    @SuppressWarnings("unchecked")
    private void token(HttpExchange exchange, String provider, Map<String, String> form) throws IOException {
        boolean refresh = "refresh_token".equals(form.get("grant_type"));
        String grant = refresh ? form.get("refresh_token") : form.get("code");
        String[] owner = grant == null ? null : issued.get(grant);
        JSONObject answer = new JSONObject();
        if (owner == null || !owner[0].equals(provider) || grant.startsWith(refresh ? "code-" : "rt-")) {
            answer.put("error", "invalid_grant");
            answer.put("error_description", "the " + (refresh ? "refresh token" : "code") + " is not valid");
            // Naver answers its errors with 200 and the error fields
            StandInServer.reply(exchange, "naver".equals(provider) ? 200 : 400, "application/json", answer.toJSONString());
            return;
        }
        if (!refresh) {
            issued.remove(grant);
            answer.put("refresh_token", issue("rt", provider, owner[1]));
            if ("yahoojp".equals(provider)) {
                answer.put("id_token", issue("id", provider, owner[1]));
            }
        }
        answer.put("access_token", issue("at", provider, owner[1]));
        answer.put("expires_in", "google".equals(provider) ? (Object) TOKEN_SECONDS : String.valueOf(TOKEN_SECONDS));
        StandInServer.reply(exchange, 200, "application/json", answer.toJSONString());
    }

    @SuppressWarnings("unchecked")
    private void wemeRefresh(HttpExchange exchange, Map<String, String> query) throws IOException {
        String member = query.get("member_number");
        JSONObject answer = new JSONObject();
        if (isToken("weme", member, query.get("access_token"))) {
            answer.put("error_no", 0L);
            answer.put("access_token", issue("at", "weme", member));
            answer.put("member_number", member);
            answer.put("expires_in", expiryMillis());
        } else {
            answer.put("error_no", 268435457L);
            answer.put("error_msg", "the access token is not valid");
        }
        StandInServer.reply(exchange, 200, "application/json", answer.toJSONString());
    }

    @SuppressWarnings("unchecked")
    private void me(HttpExchange exchange, String provider, Map<String, String> query) throws IOException {
        String token = query.get("access_token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null && authorization != null && authorization.startsWith("Bearer ")) {
            token = authorization.substring("Bearer ".length());
        }
        String[] owner = token == null ? null : issued.get(token);
        if (owner == null || !owner[0].equals(provider) || !token.startsWith("at-")) {
            StandInServer.reply(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        if ("naver".equals(provider)) {
            StandInServer.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><resultcode>00</resultcode>"
                    + "<message>success</message></result><response><enc_id>" + owner[1] + "</enc_id></response></data>");
            return;
        }
        JSONObject user = new JSONObject();
        user.put("yahoojp".equals(provider) ? "user_id" : "id", owner[1]);
        StandInServer.reply(exchange, 200, "application/json", user.toJSONString());
    }

    private static long expiryMillis() {
        return System.currentTimeMillis() + TOKEN_SECONDS * 1000;
    }

    @SuppressWarnings("unchecked")
    private void device(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
        String deviceId = query.get("device_id");
        System.out.println("[standin] device " + exchange.getRequestURI().getPath() + " " + deviceId);
        if (exchange.getRequestURI().getPath().equals("/device/auth")) {
            JSONObject answer = new JSONObject();
            if (deviceId == null || deviceId.isEmpty()) {
                answer.put("result", "false");
            } else {
                answer.put("result", "true");
                answer.put("device_seq", deviceSeqs.computeIfAbsent(deviceId, id -> String.valueOf(nextDeviceSeq.getAndIncrement())));
            }
            StandInServer.reply(exchange, 200, "application/json", answer.toJSONString());
            return;
        }
        String moved = query.get("to");
        if (moved == null) {
            StandInServer.reply(exchange, 200, "text/html", "<html><body><h1>Device change</h1><form method=\"get\">"
                    + "The device_seq to move to this device: <input name=\"to\"/><button>Move</button></form></body></html>");
            return;
        }
        String location = query.get("returnurl");
        if (deviceId != null && deviceSeqs.containsValue(moved)) {
            deviceSeqs.values().remove(moved);
            deviceSeqs.put(deviceId, moved);
            location += "?result=true&device_seq=" + moved + "&type=change";
        } else {
            location += "?result=false";
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
