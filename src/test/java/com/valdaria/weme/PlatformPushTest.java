package com.valdaria.weme;

import static host.Broker.async;
import static host.Broker.code;
import static host.Broker.json;
import static host.Broker.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.R;
import com.valdaria.weme.push.WmPushBroadcastReceiver;

import host.AppHost;
import host.AppHostRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The platform's push settings, the registration after login and the push receiver. */
@RunWith(AppHostRunner.class)
public class PlatformPushTest {
    private LxDRestaurant activity;

    @Before
    public void launchAndStart() throws Exception {
        activity = AppHost.launch().get();
        async(activity, "weme://start", WemeCoreTest.START);
    }

    private boolean allowed(String what) {
        return (Boolean) sync(activity, "wemePush://isAllowPush" + what, null).get("allow");
    }

    /** Logs in and waits for the push registration that follows, until its answer is applied. */
    private Map<String, Object> loginAndRegister(String userId) throws Exception {
        // Counting before the login lets waitFor tell this registration apart from those of
        // earlier logins.
        int registered = registrations();
        async(activity, "weme://login", WemeCoreTest.kakao(userId));
        AppHost.waitFor(() -> registrations() > registered);
        List<Map<String, Object>> bodies = StandInServer.start().tonic.bodies("push://push/2.1/register");
        return bodies.get(bodies.size() - 1);
    }

    /** The registrations PushService has finished ("Registered." in its log). */
    private static int registrations() {
        // Counts lines that start with "Registered."; the number only grows, so a rise means one
        // more registration has finished.
        return (int) ShadowLog.getLogsForTag("PushService").stream().filter(item -> item.msg.startsWith("Registered.")).count();
    }

    @Test
    public void settingsGoToTheServerAndComeBackAtRegistration() throws Exception {
        Map<String, Object> registration = loginAndRegister("1101");
        assertEquals("pk-kakao-1101", registration.get("playerKey"));
        assertTrue(((String) registration.get("deviceToken")).startsWith("gcm-100200300-"));
        // Before any change, all three settings are on.
        assertTrue(allowed("Message") && allowed("AtNight") && allowed("Advertisement"));

        // Code 0 is the success answer for the change request.
        assertEquals(0, code(async(activity, "wemePush://requestAllowPushMessage", json("{'allow':false}"))));
        assertEquals(0, code(async(activity, "wemePush://requestAllowPushAtNight", json("{'allow':false}"))));
        assertEquals(false, allowed("Message"));
        assertEquals(false, allowed("AtNight"));
        // Advertisement was not changed and stays on.
        assertEquals(true, allowed("Advertisement"));

        // another player has the defaults; the first one gets its own settings back
        loginAndRegister("1102");
        // Player 1102 has never changed a setting, so it sees the defaults again.
        assertTrue(allowed("Message") && allowed("AtNight"));
        loginAndRegister("1101");
        assertEquals(false, allowed("Message"));
        assertEquals(false, allowed("AtNight"));
        assertEquals(true, allowed("Advertisement"));

        async(activity, "weme://logout", null);
        // After logout a settings change is refused with WM_ERR_AUTH_FAILURE.
        assertEquals(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, code(async(activity, "wemePush://requestAllowPushAdvertisement", json("{'allow':false}"))));
    }

    /** The push service hands a message over: an ordered broadcast, as the old push client sends it. */
    private void push(Intent message) {
        // The ordered broadcast is sent with no receiver permission; idle then lets the receiver's
        // work run before checks.
        activity.sendOrderedBroadcast(message, null);
        AppHost.idle();
    }

    @Test
    public void pushMessagesBecomeNotifications() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // an app that takes the SDK's receiver for its push broadcasts
        activity.registerReceiver(new WmPushBroadcastReceiver(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"),
                Context.RECEIVER_EXPORTED);
        // The "requester" extra becomes the notification ID, so this message is read back with
        // getNotification(7); type "bigtext" uses the bigText extra as the expanded text.
        Intent bigText = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requester", "7")
                .putExtra("requestCode", "7").putExtra("contentTitle", "Soup").putExtra("contentText", "Your soup is ready")
                .putExtra("ticker", "Soup!").putExtra("type", "bigtext").putExtra("bigText", "Your mushroom soup is ready to serve");
        push(bigText);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Soup", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your mushroom soup is ready to serve", shadowOf(shown).getBigText().toString());
        // With no smallIcon extra the small icon is R.drawable.small_icon, and the sound is the
        // raw wmpush resource.
        assertEquals(R.drawable.small_icon, shown.getSmallIcon().getResId());
        assertEquals("android.resource://com.lx.restoria/" + R.raw.wmpush, shown.sound.toString());

        Intent bigImage = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requester", "8")
                .putExtra("contentTitle", "Event").putExtra("type", "bigimage").putExtra("summaryText", "Double gold")
                .putExtra("bigImageUrl", "http://127.0.0.1:18600/images/popup-event.png").putExtra("smallIcon", "icon");
        push(bigImage);
        // The big picture is fetched from a URL, so the notification can appear after idle
        // returns; polls up to about 4 seconds.
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(8) == null; i++) {
            Thread.sleep(20);
        }
        shown = shadowOf(notifications).getNotification(8);
        assertNotNull(shadowOf(shown).getBigPicture());
        // The smallIcon extra "icon" selects R.drawable.icon.
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());

        Intent html = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requester", "9")
                .putExtra("type", "htmltext").putExtra("htmlTitle", "<b>Sale</b>").putExtra("htmlText", "<i>50% off</i>");
        push(html);
        // The HTML tags are stripped: "<b>Sale</b>" shows as "Sale" and "<i>50% off</i>" as "50%
        // off".
        assertEquals("Sale", shadowOf(shadowOf(notifications).getNotification(9)).getContentTitle().toString());
        assertEquals("50% off", shadowOf(shadowOf(notifications).getNotification(9)).getContentText().toString());
        // 8 and 9 share request code 0: a tap on 9 opens the app with 9's message
        assertEquals("9", shadowOf(shadowOf(notifications).getNotification(9).contentIntent).getSavedIntent().getStringExtra("requester"));

        // in the foreground the notification comes quietly, with its text, icon and tap
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // Putting the activity as the top task makes the next push arrive while the app is in the
        // foreground.
        top.topActivity = activity.getComponentName();
        ShadowActivityManager tasks = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(top));
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requester", "10")
                .putExtra("contentTitle", "Soup").putExtra("contentText", "Your soup is ready"));
        // The task list is emptied right away, so later pushes see the app in the background
        // again.
        tasks.setTasks(Collections.emptyList());
        Notification quiet = shadowOf(notifications).getNotification(10);
        assertEquals("Your soup is ready", shadowOf(quiet).getContentText().toString());
        assertEquals(R.drawable.small_icon, quiet.getSmallIcon().getResId());
        // The tap intent still carries the message, here requester 10.
        assertEquals("10", shadowOf(quiet.contentIntent).getSavedIntent().getStringExtra("requester"));
    }
}
