/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a Google service, not rebuilt):
 * the service the app declares to hear of new registration tokens.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
