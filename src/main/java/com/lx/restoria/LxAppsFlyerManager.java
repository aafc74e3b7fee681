/*
 * Static wrappers around the AppsFlyer SDK that log launch, login and purchase events and report
 * each send's outcome only to the debug log. init stores the context in m_context and starts the
 * SDK, and every later logEvent call reuses that context, so init must run first. login sets the
 * customer user ID before emitting its event so the event carries that ID.
 */
package com.lx.restoria;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class LxAppsFlyerManager {
    static String KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Set by init and shared by all event methods; stays null until init runs.
     */
    static Context m_context;

    public static void init(Context lxappsflyer_context) {
        m_context = lxappsflyer_context;
        // init configures the SDK with the key and no conversion listener; start then sends the
        // launch, whose outcome the callback below logs.
        AppsFlyerLib.getInstance().init(KEY, null, m_context);
        AppsFlyerLib.getInstance().start(m_context, KEY, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LxAppsFlyerManager", "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LxAppsFlyerManager", "Launch failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }

    public static void sendEvent(String event_name) {
        Log.d("LxAppsFlyerManager", "sendEvent : " + event_name);

        // Sends the event with an empty value map; failures are logged and neither retried nor
        // surfaced to the caller.
        AppsFlyerLib.getInstance().logEvent(m_context, event_name, new HashMap<>(), new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LxAppsFlyerManager", "Event sent successfully");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LxAppsFlyerManager", "Event failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }

    public static void sendPurchaseEvent(String price, String customer_user_id) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, customer_user_id);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "KRW" );
        // Parsing throws NumberFormatException for non-numeric text before any event is logged;
        // "3300" is sent as revenue 3300.0 with currency KRW.
        eventValue.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(price));

        AppsFlyerLib.getInstance().logEvent(m_context, AFInAppEventType.PURCHASE, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LxAppsFlyerManager", "PurchaseEvent sent successfull");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LxAppsFlyerManager", "PurchaseEvent failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });

    }

    public static void login(String user_id, boolean b_firsttime) {
        AppsFlyerLib.getInstance().setCustomerUserId(user_id);

        // A first-time login is reported as a completed registration, any later one as a plain
        // login.
        String event_name = (b_firsttime ? AFInAppEventType.COMPLETE_REGISTRATION : AFInAppEventType.LOGIN);
        sendEvent( event_name );
    }
}
