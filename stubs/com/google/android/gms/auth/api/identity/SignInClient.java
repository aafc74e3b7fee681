/*
 * Stand-in for Google Identity Services' One Tap SignInClient (a sign-in service, not rebuilt).
 * beginSignIn answers with the pending intent of the account chooser; the chooser's answer (the
 * result data the host hands back to the activity) is that same intent, which carries the account
 * chosen by the settings:
 *   google.oneTap   ok (default) or unavailable: whether One Tap can offer an account
 *   google.uid      the account's user id (default g-uid-1001)
 *   google.email    the account's e-mail (default player@example.com)
 *   google.name     the account's display name (default Player)
 *   google.idToken  issued (default) or none: whether the credential carries a Google ID token
 * The ID token is this stand-in's own form, read by the FirebaseAuth stand-in.
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class SignInClient {
    static final String ACTION = "com.google.android.gms.auth.api.identity.SIGN_IN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        if ("unavailable".equals(System.getProperty("google.oneTap", "ok"))) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "no account can be offered")));
        }
        String uid = System.getProperty("google.uid", "g-uid-1001");
        String email = System.getProperty("google.email", "player@example.com");
        String name = System.getProperty("google.name", "Player");
        Intent chosen = new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_ID, email);
        if (!"none".equals(System.getProperty("google.idToken", "issued"))) {
            String token = uid + "\n" + email + "\n" + name;
            chosen.putExtra(EXTRA_ID_TOKEN, Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, chosen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        return Tasks.forResult(new BeginSignInResult(pendingIntent));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null || !ACTION.equals(data.getAction()) || data.getStringExtra(EXTRA_ID) == null) {
            throw new ApiException(new Status(CommonStatusCodes.CANCELED, "no credential in the result"));
        }
        return new SignInCredential(data.getStringExtra(EXTRA_ID_TOKEN));
    }
}
