/*
 * Stand-in for the old Google Cloud Messaging client (com.google.android.gms.gcm, a push service,
 * not rebuilt). register gives this device a registration id per sender, unregister drops it, and
 * getMessageType reads a received push broadcast's message type (a plain message when the
 * broadcast names none).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();
    private static final String deviceId = UUID.randomUUID().toString();

    private boolean registered;

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        registered = true;
        return "gcm-" + senderIds[0] + "-" + deviceId;
    }

    public synchronized void unregister() throws IOException {
        if (!registered) {
            throw new IOException("not registered");
        }
        registered = false;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
