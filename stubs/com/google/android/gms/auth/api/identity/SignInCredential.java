/*
 * Stand-in for Google Identity Services' SignInCredential (a sign-in service, not rebuilt): the
 * account chosen in One Tap and its Google ID token (null when none was issued).
 */
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String id;
    private final String googleIdToken;

    SignInCredential(String id, String googleIdToken) {
        this.id = id;
        this.googleIdToken = googleIdToken;
    }

    public String getId() {
        return id;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
