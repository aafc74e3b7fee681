/*
 * Stand-in for the Kakao game sign-in SDK's KGSession (a sign-in service, not rebuilt). The session
 * lives in memory; results come back on the main thread, as the SDK gives them.
 * Settings (Java system properties, read at each call):
 *   kg.start         ok (default) or fail: whether KGSession.start succeeds
 *   kg.login         ok (default), refuse or cancel: the answer to a login
 *   kg.playerId      the signed-in player's id (default 1001)
 *   kg.serviceUserId the player's Kakao service user id (default 5001)
 *   kg.accessToken   the session's access token (default "kg-token-" + player id)
 *   kg.allowMessage  true (default) or false: whether the player allows messages
 */
package com.teltarix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KGSession {
    /** Result code of a login the player cancelled. */
    static final int CANCELED = 9001;
    /** Result code of a refused login or start. */
    static final int REFUSED = 401;

    static KGLocalPlayer currentPlayer;
    private static String accessToken;
    private static boolean started;

    public static void start(Activity activity, KGResultCallback<Void> callback) {
        boolean ok = !"fail".equals(System.getProperty("kg.start", "ok"));
        answer(callback, ok ? 200 : REFUSED, ok ? "started" : "start refused", () -> started = ok);
    }

    public static void pause(Activity activity, KGResultCallback<Void> callback) {
        answer(callback, 200, "paused", null);
    }

    public static void resume(Activity activity, KGResultCallback<Void> callback) {
        answer(callback, 200, "resumed", null);
    }

    public static boolean isLoggedIn() {
        return currentPlayer != null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    static void login(KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
        String outcome = System.getProperty("kg.login", "ok");
        String playerId = System.getProperty("kg.playerId", "1001");
        KGLocalPlayer player = new KGLocalPlayer(playerId, new KGKakaoProfile(
                System.getProperty("kg.serviceUserId", "5001"),
                Boolean.parseBoolean(System.getProperty("kg.allowMessage", "true"))));
        String token = System.getProperty("kg.accessToken", "kg-token-" + playerId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started || "refuse".equals(outcome)) {
                callback.onResult(new KGResult<Void>(false, REFUSED, "login refused"));
            } else if ("cancel".equals(outcome)) {
                callback.onResult(new KGResult<Void>(false, CANCELED, "login cancelled"));
            } else {
                currentPlayer = player;
                accessToken = token;
                callback.onResult(new KGResult<Void>(true, 200, "logged in"));
            }
        });
    }

    static void logout(KGResultCallback<Void> callback) {
        answer(callback, 200, "logged out", () -> {
            currentPlayer = null;
            accessToken = null;
        });
    }

    /** Answers on the main thread, where the session changes first, as the SDK does. */
    private static void answer(KGResultCallback<Void> callback, int code, String message, Runnable change) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (change != null) {
                change.run();
            }
            callback.onResult(new KGResult<Void>(code == 200, code, message));
        });
    }
}
