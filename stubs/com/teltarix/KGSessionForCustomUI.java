/*
 * Stand-in for the Kakao game sign-in SDK's KGSessionForCustomUI (a sign-in service, not rebuilt):
 * login and logout without the SDK's own UI, answered as KGSession's settings say.
 */
package com.teltarix;

import android.app.Activity;

public class KGSessionForCustomUI {
    public static void login(Activity activity, KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
        KGSession.login(idpCode, callback);
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        KGSession.logout(callback);
    }
}
