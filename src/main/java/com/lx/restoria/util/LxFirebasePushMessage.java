/*
 * Holds the latest FCM registration token in a static field that two paths fill: the messaging
 * service's onNewToken callback, and setToken, which asks FirebaseMessaging for the token
 * asynchronously. getToken returns it, or an empty string while Firebase has no initialized app or
 * no token has arrived yet. Both static methods read LxDRestaurant.ms_LxDRestaurant, so that
 * instance must be set before either is called.
 */
package com.lx.restoria.util;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lx.restoria.LxDRestaurant;

/**
 * Keeps the current FCM registration token
 */
public class LxFirebasePushMessage extends FirebaseMessagingService
{
    /**
     * Null until a token arrives; set to an empty string when the fetch in setToken fails.
     */
    public static String m_strToken;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        m_strToken = token;
        Log.d("onNewToken", token);
    }

    public static String getToken() {
        if (FirebaseApp.getApps(LxDRestaurant.ms_LxDRestaurant.getApplicationContext()).isEmpty() != true) {
            if (m_strToken != null) {
                return m_strToken;
            }
        }
        return "";
    }

    public static void setToken() {
        if (FirebaseApp.getApps(LxDRestaurant.ms_LxDRestaurant.getApplicationContext()).isEmpty() != true) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed fetch clears the token rather than keeping an older one, so
                    // getToken then returns an empty string.
                    if (!task.isSuccessful()) {
                        m_strToken = "";
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    m_strToken = token;
                }
            });
        }
    }
}
