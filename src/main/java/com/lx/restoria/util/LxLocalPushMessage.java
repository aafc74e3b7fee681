/*
 * Schedules and cancels one-shot local notifications through AlarmManager. A lazily created
 * singleton must be given an Activity through init before any other call. Each alarm fires a
 * broadcast to LxLocalPushReceiver carrying the message, and the integer key doubles as the
 * PendingIntent request code, so a later clear can find the same alarm.
 */
package com.lx.restoria.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

public class LxLocalPushMessage {

    static LxLocalPushMessage g_instance = null;

    /**
     * Set by init; every method dereferences it, so calling any of them before init throws
     * NullPointerException.
     */
    Activity m_activity;

    public static LxLocalPushMessage getInstance()
    {
        if(g_instance == null)
            g_instance = new LxLocalPushMessage();
        return g_instance;
    }

    public void init(Activity activity){
        m_activity = activity;
    }

    public void localPush(String strMessage, int nTime, int nKey){
        Log.d("LxDRestaurant", "localPush");
        Intent intent = new Intent(this.m_activity.getApplicationContext(), LxLocalPushReceiver.class);
        intent.putExtra("key", nKey);
        intent.putExtra("msg", strMessage);
        // The key is the request code, so scheduling again with the same key updates the existing
        // PendingIntent's extras, and set replaces the alarm that matches it instead of adding a
        // second one.
        PendingIntent sender = PendingIntent.getBroadcast(
                this.m_activity.getApplicationContext(),
                nKey,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) this.m_activity.getSystemService(Activity.ALARM_SERVICE);
        // The delay is in seconds from now, so nTime 60 fires 60000 ms later; the 1000L keeps the
        // product in long arithmetic.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (nTime * 1000L), sender);
    }

    public void localPushClear(int nKey){
        Intent intent = new Intent(this.m_activity.getApplicationContext(), LxLocalPushReceiver.class);
        // An intent with the same target and request code matches the scheduled one because extras
        // are not part of the match, so the alarm is cancelled and the new PendingIntent is
        // cancelled too.
        PendingIntent sender = PendingIntent.getBroadcast(
                this.m_activity.getApplicationContext(),
                nKey,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) this.m_activity.getSystemService(Activity.ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
    }

    public void localPushAllClear(String strKeys){
        // Keys are comma separated, and empty entries such as the middle one in "3,,5" are
        // skipped; an entry with spaces or letters makes parseInt throw NumberFormatException.
        String[] strArray = strKeys.split(",");
        for(String strKey : strArray) {
            if (strKey != null && !strKey.equals("")) {
                int nKey = Integer.parseInt(strKey);
                localPushClear(nKey);
            }
        }
    }
}
