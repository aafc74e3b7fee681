/*
 * Stand-in for the game's and the platform's servers, on this machine (127.0.0.1): one small
 * program. Settings: standin.port, the HTTP port (default 18600; the Tonic WebSocket listens on the
 * next port), and standin.data, the folder of its data files (default stubs/standin/data), read
 * afresh at each request so a run can vary them.
 *   POST /log.php              the game's remote log (form fields uid, log): printed and kept
 *   GET  /gate/service.json    the platform gate: data/gate.json, with the request's client fields,
 *                              the time now and the Tonic URL filled in
 *   ws://.../tonic             the platform's Tonic server (TonicServer)
 *   /oauth/..., /device/...    the sign-in providers and device auth (ProviderPages)
 *   /images/..., other pages   placeholder images, the platform's web pages, install tracking (WebPages)
 * Run it alone with: java -cp <class path> standin.StandInServer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class StandInServer {
    public static final int DEFAULT_PORT = 18600;

    private static StandInServer running;

    /** The folder of the data files. */
    public volatile File dataDir = new File(System.getProperty("standin.data", "stubs/standin/data"));
    /** The remote log lines received, as "uid: log". */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public final TonicServer tonic;
    final ProviderPages providers = new ProviderPages();
    public final WebPages pages = new WebPages();

    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/log.php", this::log);
        http.createContext("/gate/service.json", this::gate);
        providers.register(http);
        pages.register(http);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StandInServer");
            thread.setDaemon(true);
            return thread;
        }));
        tonic = new TonicServer(this, port + 1);
        tonic.start();
        try {
            tonic.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http.start();
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(Integer.getInteger("standin.port", DEFAULT_PORT));
            System.out.println("[standin] listening on 127.0.0.1:" + running.port() + " (Tonic on " + running.tonic.getPort() + ")");
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    int port() {
        return http.getAddress().getPort();
    }

    /** A data file as JSON, read afresh. */
    JSONObject data(String name) throws IOException {
        return (JSONObject) JSONValue.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private void log(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String line = form.get("uid") + ": " + form.get("log");
        logs.add(line);
        System.out.println("[standin] log.php " + line);
        reply(exchange, 200, "text/plain", "OK");
    }

    @SuppressWarnings("unchecked")
    private void gate(HttpExchange exchange) throws IOException {
        Map<String, String> request = parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject gate = data("gate.json");
        SimpleDateFormat now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        now.setTimeZone(TimeZone.getTimeZone("UTC"));
        gate.put("timestamp", now.format(new Date()));
        Map<String, Object> client = (Map<String, Object>) gate.get("client");
        if (client != null) {
            for (String field : new String[] {"game", "version", "domain", "market"}) {
                client.put(field, request.get(field));
            }
        }
        Map<String, Object> gameDomain = (Map<String, Object>) gate.get("game_domain");
        if (gameDomain != null) {
            gameDomain.put("tonic", "ws://127.0.0.1:" + tonic.getPort() + "/tonic");
        }
        System.out.println("[standin] gate " + request.get("game") + " " + request.get("version") + " -> "
                + (client == null ? null : client.get("clientStatus")) + (gate.containsKey("maintenance") ? " (maintenance)" : ""));
        reply(exchange, 200, "application/json", gate.toJSONString());
    }

    static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
