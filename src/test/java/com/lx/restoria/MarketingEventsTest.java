/*
 * Calls each marketing wrapper the engine uses and reads back what reached the Adjust, AppsFlyer,
 * Facebook and Firebase Analytics classes, whose recorded events and fields these tests inspect
 * directly. The event lists are cleared before each test, so indexes and counts start from zero.
 * Purchase amounts arrive as strings and are parsed. A value that does not parse throws
 * NumberFormatException out of the wrapper and records nothing, which the counts after each
 * assertThrows confirm.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import host.AppHost;
import host.AppHostRunner;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The marketing events reach their SDKs with the names, values and currency given. */
@RunWith(AppHostRunner.class)
public class MarketingEventsTest {
    @Before
    public void launch() throws Exception {
        AppHost.launch();
        Adjust.trackedEvents.clear();
        AppsFlyerLib.getInstance().events.clear();
        AppEventsLogger.events.clear();
    }

    /**
     * Returns the newest entry; on an empty list get(-1) throws.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void adjustEventsAndRevenue() {
        LxAdjustManager.Adjust_FirstTimeExperience_AOS("ev-first", "u1");
        LxAdjustManager.Adjust_Retention_AOS("ev-retain", "u1");
        // The string 1200 is parsed to a revenue of 1200.0 in KRW, and the user id goes in as the
        // user_id callback parameter.
        LxAdjustManager.Adjust_Buy_AOS("1200", "ev-buy", "u1");
        AdjustEvent buy = last(Adjust.trackedEvents);
        assertEquals("ev-buy", buy.eventToken);
        assertEquals(1200.0, buy.revenue, 0);
        assertEquals("KRW", buy.currency);
        assertEquals("u1", buy.callbackParameters.get("user_id"));
        // Index 1 is the retention event, the second of the three tracked above.
        assertEquals("ev-retain", Adjust.trackedEvents.get(1).eventToken);

        assertThrows(NumberFormatException.class, () -> LxAdjustManager.Adjust_Buy_AOS("12 won", "ev-buy", "u1"));
        // Three, not four: the failed parse tracked nothing.
        assertEquals(3, Adjust.trackedEvents.size());
    }

    @Test
    public void appsFlyerEventsPurchaseAndLogin() {
        // 4900 becomes a revenue of 4900.0 in KRW, with the user id as the content id.
        LxAppsFlyerManager.sendPurchaseEvent("4900", "u2");
        AppsFlyerLib.Event purchase = last(AppsFlyerLib.getInstance().events);
        assertEquals(AFInAppEventType.PURCHASE, purchase.name);
        assertEquals(4900.0, purchase.values.get(AFInAppEventParameterName.REVENUE));
        assertEquals("KRW", purchase.values.get(AFInAppEventParameterName.CURRENCY));
        assertEquals("u2", purchase.values.get(AFInAppEventParameterName.CONTENT_ID));

        // With true the login sends a registration event and sets u3 as the customer user id; with
        // false it sends a login event.
        LxAppsFlyerManager.login("u3", true);
        assertEquals(AFInAppEventType.COMPLETE_REGISTRATION, last(AppsFlyerLib.getInstance().events).name);
        assertEquals("u3", last(AppsFlyerLib.getInstance().events).customerUserId);
        LxAppsFlyerManager.login("u3", false);
        assertEquals(AFInAppEventType.LOGIN, last(AppsFlyerLib.getInstance().events).name);
        LxAppsFlyerManager.sendEvent("tutorial_done");
        assertEquals("tutorial_done", last(AppsFlyerLib.getInstance().events).name);

        assertThrows(NumberFormatException.class, () -> LxAppsFlyerManager.sendPurchaseEvent("free", "u2"));
        // Purchase, registration, login and tutorial_done make four.
        assertEquals(4, AppsFlyerLib.getInstance().events.size());
    }

    @Test
    public void facebookAndFirebaseEvents() {
        LxFacebookManager.logEvent("level_10");
        LxFacebookManager.logEventRegistrationForApp("KRW");
        assertEquals(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, last(AppEventsLogger.events).name);
        assertEquals("KRW", last(AppEventsLogger.events).parameters.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
        // The amount 1.1 comes back as the BigDecimal 1.1 and USD as a Currency. GOLD is not a
        // currency code, and that call throws IllegalArgumentException before logging, so the
        // count stays at three.
        LxFacebookManager.logEventPurchase("USD", 1.1);
        assertEquals(new BigDecimal("1.1"), last(AppEventsLogger.events).amount);
        assertEquals("USD", last(AppEventsLogger.events).currency.getCurrencyCode());
        assertThrows(IllegalArgumentException.class, () -> LxFacebookManager.logEventPurchase("GOLD", 1));
        assertEquals(3, AppEventsLogger.events.size());

        // The user id and the single string parameter land on the same FirebaseAnalytics instance
        // the application context gives.
        LxFirebaseHelper.setUserID("u4");
        LxFirebaseHelper.setEventLogStringStringString("stage_clear", "stage", "7");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("u4", analytics.userId);
        assertEquals("stage_clear", last(analytics.events).first);
        assertEquals("7", last(analytics.events).second.getString("stage"));
    }
}
