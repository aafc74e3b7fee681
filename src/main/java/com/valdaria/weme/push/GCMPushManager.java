/*
 * Gets a GCM registration ID for the app and caches it, or drops it, in private shared
 * preferences. register first checks that the needed permissions are granted and that a receiver
 * for GCM messages exists. It then uses the cached ID, and calls the blocking GCM register only
 * when no cached ID is valid. The nested RegistrationIdManager stores each ID with the app version
 * code and an expiry time, and it treats an ID as missing when the version differs or the expiry
 * has passed. Callers get an empty string, not an exception, when setup or registration fails.
 */
package com.valdaria.weme.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdaria.weme.WmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Google Cloud Messaging(GCM) Push 기능을 단순화시킨 유틸 class입니다. </p>
 */
public final class GCMPushManager {

    private static final String TAG = "GCMPushManager";

    // 인스턴스화 방지
    private GCMPushManager(){}
    
    // Registration ID를 등록합니다
    public static String register( Context ctx, String gcmProjectNumber ){

        WmLog.i( TAG, "register: " + gcmProjectNumber );

        // GCM's register takes an array of sender IDs, so the single project number is wrapped in
        // a one-element array.
        final String[] senderIds = new String[]{ gcmProjectNumber };

        // manifest 체크
        try {
            // checkManifest signals a problem by throwing NameNotFoundException or
            // IllegalStateException; catching Exception here turns both into an empty result.
            checkManifest( ctx );
        } catch (Exception e) {
            WmLog.e( TAG, "Push Configuration Failed", e );
            return "";
        }

        // Returns "" when no ID is stored, when the app version changed, or when the 7-day expiry
        // has passed, so any of these forces a new registration below.
        String regId = RegistrationIdManager.getRegistrationId( ctx );

        if ( TextUtils.isEmpty( regId ) ) {

            try {

                // register blocks on the network, so call this method off the main thread.
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( ctx );

                // notice. BLOCKING
                regId = gcm.register( senderIds );

                // update registration id
                RegistrationIdManager.setRegistrationId( ctx, regId );

            } catch (IOException e) {
                // On failure regId is still the "" from the cache lookup, so the caller gets an
                // empty string and nothing is stored.
                WmLog.d( TAG, "GoogleCloudMessaging.register is failed", e );
            }

        } else {
            WmLog.v( TAG, "Already registered: " + regId );
        }

        return regId;
    }

    // Registration ID를 해제합니다.
    public static void unregister( Context ctx ) {

        WmLog.i( TAG, "unregister" );

        try {

            // Clearing the stored ID happens only after unregister returns; if it throws, the old
            // ID stays cached and register keeps returning it until it expires.
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( ctx );
            gcm.unregister();

            // clear registration id
            RegistrationIdManager.setRegistrationId( ctx, "" );

        } catch (IOException e ) {
            WmLog.e( TAG, "GoogleCloudMessaging.unregister is failed", e );
        }
    }

    /**
     * Registration ID를 구합니다.
     *
     * @return not null
     */
    public static String getRegistrationId( Context ctx ) {

        // blocking
        final String regId = RegistrationIdManager.getRegistrationId( ctx );

        // Only reads the cache and never contacts GCM, so the result is "" whenever register has
        // not stored a current, unexpired ID.
        WmLog.d( TAG, "getRegistrationId: " + regId );

        return regId;
    }


    /** Registration ID를 관리하는 class  */
    private static class RegistrationIdManager {

        /**
         * Name of the private preferences file that holds all three properties below.
         */
        private static final String PREFERENCE_KEY = "gcm_push";

        private static final String PROPERTY_REG_ID = "registration_id";
        private static final String PROPERTY_APP_VERSION = "appVersion";
        /**
         * Absolute wall-clock time in ms, written as now + REGISTRATION_EXPIRY_TIME_MS (1000 *
         * 3600 * 24 * 7 = 604,800,000 ms, which still fits in an int).
         */
        private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

        /**
         * Default lifespan (7 days) of a reservation until it is considered expired.
         */
        public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

        /**
         * return Registration Id. 결과가 없으면 empty string.
         */
        private static String getRegistrationId( Context ctx ) {

            WmLog.d( TAG, "getRegistrationId" );

            final SharedPreferences prefs = getGCMPreferences( ctx );

            // check regID
            final String registrationId = prefs.getString( PROPERTY_REG_ID, "" );
            // An empty stored value is also how unregister marks the ID as cleared.
            if ( registrationId.length() == 0 ) {
                WmLog.v( TAG, "Registration not found." );
                return "";
            }

            // check App Version
            final int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
            final int currentVersion = getAppVersionCode( ctx );
            // A missing version reads as Integer.MIN_VALUE, so it never matches a real version
            // code. If the version lookup failed it returns -1 here, and the stored ID is then
            // accepted only if -1 was also stored.
            if ( registeredVersion != currentVersion ) {
                WmLog.v( TAG, "App version changed or registration expired." );
                return "";
            }

            // check is expired
            if ( isRegistrationExpired( ctx ) ) {
                WmLog.v( TAG, "App version changed or registration expired." );
                return "";
            }

            WmLog.d( TAG, "getRegistrationId: " + registrationId );

            return registrationId;
        }

        /**
         * 현재 App Version과 Registration Id를 저장합니다.
         */
        private static void setRegistrationId( Context ctx, String registrationId ) {

            WmLog.i( TAG, "setRegistrationId: " + registrationId );

            final int appVersion = getAppVersionCode( ctx );
            // Each save restarts the 7-day window, including the empty save done by unregister.
            final long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
            WmLog.v( TAG, "Saving regId on app version " + appVersion);
            WmLog.v( TAG, "Saving registration expiry time to " + expirationTime);

            final SharedPreferences prefs = getGCMPreferences( ctx );

            final SharedPreferences.Editor editor = prefs.edit();

            editor.putString( PROPERTY_REG_ID, registrationId );
            editor.putInt( PROPERTY_APP_VERSION, appVersion );
            editor.putLong( PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);

            // commit writes synchronously, so a getRegistrationId right after this call sees the
            // new values.
            editor.commit();
        }

        /**
         * Check the registration ID is expired.
         *
         * @return	true if Registration is expired, false otherwise.
         */
        private static boolean isRegistrationExpired( Context ctx ) {

            final SharedPreferences prefs = getGCMPreferences( ctx );

            // check if the registration is expired
            final long expirationTime = prefs.getLong( PROPERTY_ON_SERVER_EXPIRATION_TIME, -1 );

            // A missing expiry reads as -1, which any current time exceeds, so an ID without an
            // expiry counts as expired.
            return System.currentTimeMillis() > expirationTime;
        }


        private static SharedPreferences getGCMPreferences( Context ctx ) {

            // This sample app persists the registration ID in shared preferences
            // , but how you store the regID in your app is up to you.
            return ctx.getSharedPreferences( PREFERENCE_KEY, Context.MODE_PRIVATE );
        }

        /**
         * @return Application's version code from the {@code PackageManager}.
         */
        private static int getAppVersionCode( Context ctx ) {
            try {
                // Flag 0 asks only for the basic package info, which is enough for versionCode.
                final PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0 );
                return packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                final String title = ctx.getPackageName();
                WmLog.e( TAG, title, e );
            }

            // Reached only when the package lookup fails; -1 then goes into the version check and
            // into stored records.
            return -1;
        }
    } // end class RegistrationIdManager

    
    
    //--------------------------------------------------------------------//
    // private static method
    //--------------------------------------------------------------------//

    /** 환경 check */
    private static void checkManifest( Context ctx ) throws NameNotFoundException {

        // Each listed permission must exist on the device, otherwise getPermissionInfo throws
        // NameNotFoundException, and must be granted to this package, otherwise
        // IllegalStateException is thrown.
        final PackageManager pm = ctx.getPackageManager();
        final List<String> checkList = new ArrayList<String>();

        checkList.add( "android.permission.INTERNET" );
        checkList.add( "android.permission.GET_ACCOUNTS" );
        checkList.add( "android.permission.WAKE_LOCK" );
        checkList.add( "android.permission.USE_CREDENTIALS" );
        checkList.add( "android.permission.VIBRATE" );
        checkList.add( "android.permission.GET_TASKS" );
        // The package-specific C2D_MESSAGE permission must be declared and granted under this
        // package's own name.
        checkList.add( ctx.getPackageName() + ".permission.C2D_MESSAGE" );
        checkList.add( "com.google.android.c2dm.permission.RECEIVE" );

        for (String permission : checkList) {

            WmLog.d( TAG, "Check permission: " + permission );

            // Used here only for logging; its real effect is the NameNotFoundException it throws
            // for an unknown permission.
            final PermissionInfo permissionInfo = pm.getPermissionInfo( permission, PackageManager.GET_META_DATA );
            WmLog.d( TAG, "Check permission : " + permission + " protection level : "  + permissionInfo.protectionLevel );

            // only check
            if (pm.checkPermission(permission, ctx.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission stops the check, so later entries in the list are
                // not examined.
                throw new IllegalStateException( "Not granted permission : " + permission );
            }
        }

        // Matches what GCM delivers: the RECEIVE action with the app's package name as category,
        // so a receiver must declare both.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        i.addCategory( ctx.getPackageName() );
        WmLog.d( TAG, "Check Receiver : " + i );

        List<ResolveInfo> resolveInfo = pm.queryBroadcastReceivers( i, 0 );
        // With no matching receiver, messages could not be delivered, so setup counts as failed.
        if (resolveInfo.isEmpty()) {
            throw new IllegalStateException( "Not found Receiver : " + i );
        }

        // Only the first match is logged; having several receivers is not an error.
        WmLog.d( TAG, "Push BroadcastReceiver: " + resolveInfo.get( 0 ).activityInfo.toString() );
    }
}
