/*
 * Covers local notifications scheduled through LxLocalPushPlugin with AlarmManager, and server
 * pushes arriving as a broadcast. Both are shown only while the game is in the background. Each
 * local push has a key: a second push under the same key replaces the alarm, and pushes can be
 * cleared by one key or by a comma list. The tests fire alarms by sending their PendingIntent,
 * move the activity to the background through its controller, and read the shown notifications
 * from the NotificationManager shadow. The last test follows the push token from Firebase's token
 * task to a rotated one.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lx.restoria.util.LxFirebasePushMessage;
import com.lx.restoria.util.LxLocalPushPlugin;

import host.AppHost;
import host.AppHostRunner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications, and server push with its token. */
@RunWith(AppHostRunner.class)
public class NotificationsTest {
    /**
     * Kept so toBackground pauses and stops the same activity that launch started.
     */
    private ActivityController<LxDRestaurant> controller;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launch() throws Exception {
        controller = AppHost.launch();
        alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The player leaves the game: the process goes to the background. */
    private void toBackground() {
        // Pause then stop, in the order Android uses; the idle lets posted work run before the
        // next push arrives.
        controller.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm takes the alarm off the shadow's list, unlike the peek calls in
        // the tests, and sending its PendingIntent fires it directly.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        AppHost.idle();
    }

    @Test
    public void localPushShowsInTheBackgroundOnly() throws Exception {
        LxLocalPushPlugin.localPush("Your soup is ready", 3600, 3);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 3600 seconds becomes a trigger 3 600 000 ms ahead; a minute of slack covers the time
        // between scheduling and this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 3_600_000L) < 60_000L);

        fireNextAlarm();
        // The game is still in the foreground, so the fired alarm shows nothing.
        assertEquals(0, shadowOf(notifications).size());

        toBackground();
        LxLocalPushPlugin.localPush("Soup ready in 60 minutes", 3600, 3);
        LxLocalPushPlugin.localPush("Soup ready in 10 minutes", 600, 3);
        // Same key 3: the 600 second push replaces the 3600 second one, leaving a single alarm
        // about 600 000 ms ahead.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() - 600_000L) < 60_000L);
        fireNextAlarm();
        Notification shown = shadowOf(notifications).getNotification(10000);
        assertEquals("Restoria", shadowOf(shown).getContentTitle().toString());
        assertEquals("Soup ready in 10 minutes", shadowOf(shown).getContentText().toString());
        assertEquals("local_push_channel", shown.getChannelId());
        assertEquals("Game notifications", notifications.getNotificationChannel("local_push_channel").getName().toString());
    }

    @Test
    public void oneAlarmPerKeyAndClearing() {
        LxLocalPushPlugin.localPush("first", 60, 3);
        LxLocalPushPlugin.localPush("second", 120, 3);
        LxLocalPushPlugin.localPush("other", 60, 7);
        LxLocalPushPlugin.localPush("kept", 60, 9);
        // Four pushes over keys 3, 3, 7 and 9 leave three alarms, the second key-3 push having
        // replaced the first.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // The empty entry between the commas is passed over without failing; keys 3 and 7 are
        // cleared and 9 remains.
        LxLocalPushPlugin.localPushAllClear("3,,7");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        LxLocalPushPlugin.localPushClear(9);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void serverPushShowsInTheBackgroundWithItsKey() {
        // A broadcast with the messaging receive action carries key, title, text and ticker, and
        // the key becomes the notification id.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lx.restoria")
                .putExtra("key", 42).putExtra("contentTitle", "Event").putExtra("contentText", "Double gold today")
                .putExtra("ticker", "Double gold");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppHost.idle();
        assertEquals(0, shadowOf(notifications).size());

        toBackground();
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppHost.idle();
        Notification shown = shadowOf(notifications).getNotification(42);
        assertEquals("Event", shadowOf(shown).getContentTitle().toString());
        assertEquals("Double gold today", shadowOf(shown).getContentText().toString());
        assertEquals("Double gold", shown.tickerText.toString());
        assertEquals("PushChannelServer", shown.getChannelId());
    }

    @Test
    public void pushTokenFromTheTaskThenFromOnNewToken() {
        // Before any rotation, the plugin reports the token the FirebaseMessaging task resolved
        // to.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), LxFirebasePushMessage.getToken());

        // onNewToken on a created service replaces the stored token, which getToken then returns.
        Robolectric.buildService(LxFirebasePushMessage.class).create().get().onNewToken("rotated-token");
        assertEquals("rotated-token", LxFirebasePushMessage.getToken());
    }
}
