package host;

import android.app.Activity;

import com.valdaria.weme.broker.WmInterfaceBroker;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Calls the platform SDK's broker as the engine does, with {"uri", "requestId", "params"}, and
 * reads its JSON answer. The main thread runs while an answer is awaited, as on a device.
 */
public final class Broker {
    private static final AtomicInteger requestIds = new AtomicInteger();

    private Broker() {
    }

    @SuppressWarnings("unchecked")
    private static String request(String uri, JSONObject params) {
        JSONObject request = new JSONObject();
        request.put("uri", uri);
        request.put("requestId", "r" + requestIds.incrementAndGet());
        request.put("params", params == null ? new JSONObject() : params);
        return request.toJSONString();
    }

    public static JSONObject async(Activity activity, String uri, JSONObject params) throws InterruptedException {
        return begin(activity, uri, params).await();
    }

    /** Sends an async request; its answer is awaited later, when the test has played its part. */
    public static Pending begin(Activity activity, String uri, JSONObject params) {
        Pending pending = new Pending(uri);
        WmInterfaceBroker.requestAsync(activity, request(uri, params), pending.answer::set);
        return pending;
    }

    public static final class Pending {
        private final String uri;
        private final AtomicReference<String> answer = new AtomicReference<>();

        private Pending(String uri) {
            this.uri = uri;
        }

        public JSONObject await() throws InterruptedException {
            for (int i = 0; i < 1500 && answer.get() == null; i++) {
                AppHost.idle();
                Thread.sleep(20);
            }
            if (answer.get() == null) {
                throw new AssertionError("no answer to " + uri);
            }
            return (JSONObject) JSONValue.parse(answer.get());
        }
    }

    public static JSONObject sync(Activity activity, String uri, JSONObject params) {
        return (JSONObject) JSONValue.parse(WmInterfaceBroker.requestSync(activity, request(uri, params)));
    }

    /** The error code of an answer: 0 for success. */
    public static long code(JSONObject answer) {
        return (Long) ((JSONObject) answer.get("error")).get("code");
    }

    /** Parses a JSON object written in the test. */
    public static JSONObject json(String text) {
        return (JSONObject) JSONValue.parse(text.replace('\'', '"'));
    }
}
