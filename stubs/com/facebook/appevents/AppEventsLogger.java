/*
 * Stand-in for the Facebook SDK's AppEventsLogger (an analytics service, not rebuilt): nothing is
 * sent. It keeps the activation and the logged events, so a run or a test can read them, and
 * writes each event to the Android log under the tag "FacebookAppEvents".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static Application activatedApp;
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle parameters) {
        add(new Event(name, null, null, parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        add(new Event("purchase", amount, currency, parameters));
    }

    private static void add(Event event) {
        events.add(event);
        Log.i("FacebookAppEvents", event.name + " " + event.amount + " " + event.currency + " " + event.parameters);
    }

    public static final class Event {
        public final String name;
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;

        Event(String name, BigDecimal amount, Currency currency, Bundle parameters) {
            this.name = name;
            this.amount = amount;
            this.currency = currency;
            this.parameters = parameters;
        }
    }
}
