/*
 * Stand-in for Play Games Services v2's GamesSignInClient (a sign-in service, not rebuilt).
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(Boolean.TRUE.equals(PlayGamesSdk.authenticated)));
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (PlayGamesSdk.class) {
            if (!"refuse".equals(System.getProperty("gpgs.signIn", "ok"))) {
                PlayGamesSdk.authenticated = true;
            }
            return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.authenticated));
        }
    }
}
