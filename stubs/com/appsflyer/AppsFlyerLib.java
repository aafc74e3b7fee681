/*
 * Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt): nothing is sent. It keeps
 * the dev key, the customer user id and the logged events, so a run or a test can read them,
 * writes each event to the Android log under the tag "AppsFlyer", and answers the listeners with
 * success once the SDK is started.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public boolean started;
    public String customerUserId;
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The conversion listener the app passes is null; its type is not needed here. */
    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        started = key != null && key.equals(devKey);
        answer(listener, "start");
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(new Event(name, values, customerUserId));
        Log.i("AppsFlyer", "logEvent " + name + " " + values + " " + customerUserId);
        answer(listener, name);
    }

    private void answer(AppsFlyerRequestListener listener, String what) {
        if (started) {
            listener.onSuccess();
        } else {
            listener.onError(41, what + ": the SDK was not started with its dev key");
        }
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }
}
