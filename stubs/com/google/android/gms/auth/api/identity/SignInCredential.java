/*
 * Stand-in for Google Identity Services' SignInCredential (a sign-in service, not rebuilt): the
 * account chosen in One Tap and its Google ID token (null when none was issued).
 */
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String googleIdToken;

    SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
