/*
 * Wraps Firebase Analytics for the game. initFirebaseAnalytics caches an instance only when a
 * FirebaseApp is registered, and event logging is skipped while nothing is cached. setUserID does
 * not use the cache: it checks for a registered app and fetches an instance on each call.
 */
package com.lx.restoria;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LxFirebaseHelper {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void initFirebaseAnalytics(Context applicationContext) {
        if (!FirebaseApp.getApps(applicationContext).isEmpty()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
        }
    }

    public static void setUserID(String id) {
        Context context = LxDRestaurant.ms_LxDRestaurant.getApplicationContext();
        if (!FirebaseApp.getApps(context).isEmpty()) {
            // Fetched on every call and not taken from mFirebaseAnalytics, so this works even if
            // initFirebaseAnalytics has not run.
            FirebaseAnalytics _firebaseAnalytics = FirebaseAnalytics.getInstance(LxDRestaurant.ms_LxDRestaurant);
            _firebaseAnalytics.setUserId(id);
        }
    }

    /**
     * Logs an event that carries one string parameter.
     */
    public static void setEventLogStringStringString( String eventName, String pkey, String pvalue ) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(pkey, pvalue);
            mFirebaseAnalytics.logEvent( eventName, bundle);
        }
    }
}
