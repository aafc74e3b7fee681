/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt). Settings:
 *   gpgs.signedIn   true (default) or false: whether the device's player is already signed in
 *   gpgs.signIn     ok (default) or refuse: the answer to an explicit sign-in
 *   gpgs.playerId   the player's id (default g1001)
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static Boolean authenticated;

    private PlayGamesSdk() {
    }

    public static synchronized void initialize(Context context) {
        if (authenticated == null) {
            authenticated = Boolean.parseBoolean(System.getProperty("gpgs.signedIn", "true"));
        }
    }
}
