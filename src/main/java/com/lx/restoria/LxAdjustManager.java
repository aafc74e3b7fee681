/*
 * Thin static wrappers around the Adjust SDK. Adjust_Create builds a production config against the
 * game's activity and must run before the lifecycle and event calls. The resume and pause wrappers
 * forward lifecycle state, and each tracking method sends one event tagged with a user_id callback
 * parameter.
 */
package com.lx.restoria;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class LxAdjustManager {
    public static void Adjust_Create() {
        AdjustConfig config = new AdjustConfig(
            LxDRestaurant.ms_LxDRestaurant,
            "YOUR_ADJUST_APP_TOKEN",
            AdjustConfig.ENVIRONMENT_PRODUCTION
        );

        config.setAppSecret(1L, 0L, 0L, 0L, 0L);

        Adjust.onCreate(config);
    }

    public static void Adjust_onResume() {
        Adjust.onResume();
    }

    public static void Adjust_onPause() {
        Adjust.onPause();
    }

    public static void Adjust_FirstTimeExperience_AOS(String adjust_event_id, String user_id)
    {
        AdjustEvent adjust_event = new AdjustEvent(adjust_event_id);
        adjust_event.addCallbackParameter("user_id",user_id);
        Adjust.trackEvent(adjust_event);
    }

    public static void Adjust_Retention_AOS(String adjust_event_id, String user_id)
    {
        AdjustEvent adjust_event = new AdjustEvent(adjust_event_id);
        adjust_event.addCallbackParameter("user_id",user_id);
        Adjust.trackEvent(adjust_event);
    }

    public static void Adjust_Buy_AOS(String price,String adjust_event_id, String user_id)
    {
        AdjustEvent adjust_event = new AdjustEvent(adjust_event_id);
        // Price arrives as text and is parsed here, so a non-numeric string throws
        // NumberFormatException before anything is tracked; "4900" becomes revenue 4900.0 in KRW.
        adjust_event.setRevenue(Double.parseDouble(price), "KRW");
        adjust_event.addCallbackParameter("user_id",user_id);
        Adjust.trackEvent(adjust_event);
    }
}
