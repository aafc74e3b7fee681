/*
 * Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not rebuilt).
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always true in this stub, unlike Firebase, which reports the account's real state.
     */
    public boolean isEmailVerified() {
        return true;
    }
}
