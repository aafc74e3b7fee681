/*
 * Receives the alarm broadcasts scheduled by LxLocalPushMessage and, only while the app is not in
 * the foreground, posts a notification that shows the stored message under the app name and
 * reopens LxDRestaurant when tapped. Broadcasts that arrive while the app is in the foreground are
 * dropped, not deferred, so that local push is never shown.
 */
package com.lx.restoria.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.R;

public class LxLocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LxLifecycleObserver.isForeground) {
            String strMessage = intent.getStringExtra("msg");

            Intent subintent = new Intent(context, LxDRestaurant.class);
            // SINGLE_TOP with CLEAR_TOP brings back an existing LxDRestaurant and clears the
            // activities above it instead of launching a second copy.
            subintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every local push uses this same notification id and request code, so a newer one
            // replaces the notification still showing rather than stacking; the alarm key is not
            // used here.
            int requestCode = 10000;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, subintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.local_push_channel_id));
            builder.setContentTitle(context.getResources().getString(R.string.app_name)); // App Name
            builder.setContentText(strMessage); // Content Text
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setTicker(strMessage);
            builder.setSmallIcon(R.drawable.small_icon); // Notification 에 표시되는 작은 아이콘
            builder.setWhen(System.currentTimeMillis()); // Content Time
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);

            // Notification 표시
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O on; re-creating an existing channel
            // leaves it as it is, so this runs on every broadcast and makes sure the builder's
            // channel id exists before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.local_push_channel_id), context.getResources().getString(R.string.game_push_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(requestCode, builder.build());
        }
    }
}
