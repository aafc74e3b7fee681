/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt). The signed-in user lives in
 * memory. signInWithCredential reads the Google ID token made by the One Tap stand-in; the setting
 * firebase.auth=fail makes it refuse. Tasks are real play-services-tasks Tasks.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] token;
        try {
            token = new String(Base64.decode(credential.idToken, Base64.NO_WRAP), StandardCharsets.UTF_8).split("\n", -1);
        } catch (IllegalArgumentException e) {
            token = new String[0];
        }
        if (token.length != 3 || "fail".equals(System.getProperty("firebase.auth", "ok"))) {
            return Tasks.forException(new IllegalStateException("The supplied auth credential is not accepted"));
        }
        currentUser = new FirebaseUser(token[0], token[1], token[2]);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
