/*
 * Stand-in for Firebase's FirebaseApp (a Google service, not rebuilt). initializeApp makes the
 * default app when the resources hold a google_app_id, as the google-services values give it, and
 * returns null without one.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (!apps.isEmpty()) {
            return apps.get(0);
        }
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        FirebaseApp app = new FirebaseApp();
        apps.add(app);
        return app;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }
}
