/*
 * Stand-in for Google Play services' AdvertisingIdClient (an ad service, not rebuilt). Like the
 * service, it refuses to be called on the main thread. The id is the setting ads.advertisingId, or
 * one made once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String generatedId = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        return new Info(System.getProperty("ads.advertisingId", generatedId));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
