/*
 * Extends the Weme push receiver to turn a server push into a system notification on the
 * PushChannelServer channel, posted only while the app is not in the foreground. Title, text and
 * ticker come from the intent's contentTitle, contentText and ticker extras, and tapping the
 * notification opens LxDRestaurant.
 */
package com.lx.restoria.weme;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.R;
import com.lx.restoria.util.LxLifecycleObserver;
import com.valdaria.weme.push.WmPushBroadcastReceiver;

public class LxPushBroadcastReceiver extends WmPushBroadcastReceiver {

    /**
     * The channel created below and the builder share this id, and they must match for the
     * notification to appear on Android O and later.
     */
    private static final String channelId = "PushChannelServer"; // The id of the channel.
    private static final String channelName = "ServerPush"; // The user-visible name of the channel.

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LxDRestaurant", "LxLocalPushReceiver");

        if (!LxLifecycleObserver.isForeground) {

            // The key extra sets both the PendingIntent request code and the notification id, so
            // pushes that share a key replace each other; without the extra, 20000 is used, which
            // keeps them apart from local pushes at 10000.
            int requestCode = intent.getIntExtra("key", 20000);

            NotificationManager notmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notmgr.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

            Intent subIntent = new Intent(context, LxDRestaurant.class);
            subIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, subIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentTitle(intent.getExtras().getString("contentTitle"));
            mBuilder.setContentText(intent.getExtras().getString("contentText"));
            mBuilder.setTicker(intent.getExtras().getString("ticker"));
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setSmallIcon(R.drawable.small_icon); // Notification 에 표시되는 작은 아이콘

            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);
            notmgr.notify(requestCode, mBuilder.build());
        }
    }
}
