/*
 * Static bridge between the game activity held in LxDRestaurant.ms_LxDRestaurant and three sign-in
 * systems: the KG Kakao session, Play Games, and Google One Tap backed by Firebase Auth. Kakao
 * session calls report their outcomes through small callback interfaces. Play Games and Kakao
 * server logins each set a shared static flag, and SendPlatformLogin forwards the Play Games
 * player ID to native code once both are set. Google sign-in is a two-step flow: loginGoogle
 * either reports an already signed-in Firebase user or launches One Tap, and the activity result
 * must then reach handleSignInResult, which exchanges the ID token for a Firebase session and
 * passes the uid to native code. ms_LxDRestaurant must be set before any method here runs.
 */
package com.lx.restoria.kakao;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.lx.restoria.LxDRKakaoResponseHandler;
import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.R;

public class LxKakaoManager {
    public static final String TAG = "LxKakaoManager";

    /**
     * Set only by CompleteServerLogin and cleared by logoutKakao; one of the two conditions
     * SendPlatformLogin requires.
     */
    public static boolean m_bKakaoLogin = false;
    /**
     * Set when the Play Games current-player fetch succeeds; cleared by logoutKakao.
     */
    public static boolean m_bPlatformLogin = false;
    /**
     * Keeps the platform ID from being sent to native code more than once per login cycle.
     */
    public static boolean m_bSendPlatformID = false;
    /**
     * Play Games player ID; stays empty until the player fetch in loginGPGS succeeds.
     */
    public static String m_sPlatformID = "";

    public static final int REQ_ONE_TAP = 2;
    /**
     * Request code sent with the One Tap intent; the activity result carrying this code holds the
     * data handleSignInResult reads.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Created lazily in loginGoogle; handleSignInResult and signInGoogle use it without a null
     * check, so loginGoogle must have run first.
     */
    public static SignInClient m_oneTapClient;
    /**
     * Built once, on the first loginGoogle call made while no Firebase user is signed in, then
     * reused.
     */
    public static BeginSignInRequest m_signInRequest;
    public static FirebaseAuth m_googleAuth;

    /**
     * Called only from SendPlatformLogin, at most once until logoutKakao resets the sent flag.
     */
    private static native void nativeOnCompleteGPGSLogin(String id);
    /**
     * Receives the Firebase uid from updateUI; failed sign-ins never reach it.
     */
    private static native void nativeOnCompleteGoogleLogin(String id);

    public interface startKakaoCallback {
        void startKakao(boolean bStart);
    }
    /**
     * A null result is reported as false; otherwise the callback gets the result's success flag.
     */
    public static void startKakao(final startKakaoCallback callback) {
        KGSession.start(LxDRestaurant.ms_LxDRestaurant, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult){
                if(kgResult == null){
                    Log.d( TAG, "kgResult null");
                    callback.startKakao(false);
                }else {
                    Log.d( TAG, kgResult.getMessage() );
                    callback.startKakao(kgResult.isSuccess());
                }
            }
        });
    }

    /**
     * Result is ignored; the callback exists only because the SDK call requires one.
     */
    public static void pauseKakao() {
        KGSession.pause(LxDRestaurant.ms_LxDRestaurant, new KGResultCallback<Void>(){
            @Override
            public void onResult(KGResult<Void> kgResult) {

            }
        });
    }

    /**
     * Same as pauseKakao: the outcome is discarded.
     */
    public static void resumeKakao() {
        KGSession.resume(LxDRestaurant.ms_LxDRestaurant, new KGResultCallback<Void>(){
            @Override
            public void onResult(KGResult<Void> kgResult) {

            }
        });
    }

    /**
     * Reflects only the KG session; it ignores Firebase and Play Games state.
     */
    public static boolean isAuthorized() {
        return KGSession.isLoggedIn();
    }

    public interface loginKakaoCallback {
        void loginKakao(boolean bLogin, boolean bCancel);
    }
    /**
     * Maps the result to (bLogin, bCancel): null gives (false, false), success gives (true,
     * false), and any other failure gives (false, code == 9001).
     */
    public static void loginKakao(final loginKakaoCallback callback) {
        KGSessionForCustomUI.login(LxDRestaurant.ms_LxDRestaurant, KGIdpProfile.KGIdpCode.Kakao, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult){
                if(kgResult == null) {
                    callback.loginKakao(false, false);
                }
                else if(kgResult.isSuccess()){
                    callback.loginKakao(true, false);
                }else{
                    // Result code 9001 is reported as a cancelled login
                    callback.loginKakao(false, kgResult.getCode() == 9001);
                }
            }
        });
    }

    public static  interface userProfileCallback {
        void userProfile(String newPlayerId, String oldPlayerId, int allowMessage, String accToken);
    }
    /**
     * Without a current player or a Kakao profile, the callback gets nulls with allowMessage 1,
     * not 0.
     */
    public static void userProfile(userProfileCallback callback) {
        final KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
        if(localPlayer == null){
            Log.d( TAG, "userProfileCallback localPlayer == null");
            callback.userProfile(null, null, 1, null);
            return;
        }
        final KGIdpProfile idpProfile = localPlayer.getIdpProfile();
        if(idpProfile != null && idpProfile.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao){
            KGKakaoProfile kakaoProfile = (KGKakaoProfile)idpProfile;

            // Both IDs get a ".kakao" suffix: the old one from the Kakao service user ID, the new
            // one from the KG player ID; e.g. player ID 123 becomes "123.kakao".
            String oldPlayerId = kakaoProfile.getServiceUserId() + ".kakao";
            String newPlayerId = localPlayer.getPlayerId() + ".kakao";
            int allowMessage = kakaoProfile.isAllowedMessage() ? 1 : 0;
            String accToken = KGSession.getAccessToken();

            Log.d( "LxDRestaurant", "oldKakaoID : "+ oldPlayerId );
            Log.d( "LxDRestaurant", "newKakaoID : "+ newPlayerId );
            // Only whether a token exists is logged, never its value.
            Log.d( "LxDRestaurant", "accessToken : "+ (accToken != null ? "<redacted>" : "null") );
            callback.userProfile(newPlayerId, oldPlayerId, allowMessage, accToken);

            return;
        }

        Log.d( TAG, "userProfileCallback idpProfile == null || (idpProfile.getIdpCode() != KGIdpProfile.KGIdpCode.Kakao)");
        callback.userProfile(null, null, 1, null);
    }

    /**
     * Starts two separate async tasks, an authentication check and a current-player fetch, and
     * their completion order is not fixed. Only the player fetch updates state.
     */
    public static void loginGPGS() {
        Log.d( TAG, "Login GPGS");

        Activity activity = LxDRestaurant.ms_LxDRestaurant;
        PlayGamesSdk.initialize(activity.getApplicationContext());

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // getResult is read only after isSuccessful, so a failed task counts as not
            // authenticated instead of throwing.
            boolean isAuthenticated =
                    task.isSuccessful() && task.getResult().isAuthenticated();
            if (isAuthenticated) {
                Log.w("GPGS", "Login Success");
            } else {
                // Not authenticated yet: ask the player to sign in
                Log.w("GPGS", "Login Fail");
                // The sign-in outcome is not observed here, so nothing re-fetches the player after
                // it.
                gamesSignInClient.signIn();
            }
        });

        // Only a successful fetch records the ID; a failure leaves both fields untouched and
        // nothing retries here.
        PlayGames.getPlayersClient(LxDRestaurant.ms_LxDRestaurant)
                .getCurrentPlayer().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.w("GPGS", "PlayerID: "+ task.getResult().getPlayerId());
                m_bPlatformLogin = true;
                m_sPlatformID = task.getResult().getPlayerId();

                // Sends nothing if the Kakao server login is still pending; CompleteServerLogin
                // will send later.
                SendPlatformLogin();
            }
        });
    }

    /**
     * A Firebase user cached from an earlier session goes straight to updateUI, so One Tap only
     * opens when no one is signed in.
     */
    public static void loginGoogle() {
        Log.d( TAG, "Login Google");

        // Initialize Firebase Auth
        if(m_googleAuth == null)
            m_googleAuth = FirebaseAuth.getInstance();

        if(m_oneTapClient == null)
         m_oneTapClient = Identity.getSignInClient(LxDRestaurant.ms_LxDRestaurant.getApplicationContext());

        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = m_googleAuth.getCurrentUser();
        if(currentUser != null) {
            updateUI(currentUser);
        }else{
            if(m_signInRequest == null) {
                // setFilterByAuthorizedAccounts(false) offers every Google account on the device,
                // not only accounts already used with this app.
                m_signInRequest = BeginSignInRequest.builder()
                        .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                // Your server's client ID, not your Android client ID.
                                .setServerClientId(LxDRestaurant.ms_LxDRestaurant.getString(R.string.default_web_client_id))
                                .setFilterByAuthorizedAccounts(false)
                                .build())
                        .build();
            }
            // Completes asynchronously; the credential arrives later through the activity result.
            signInGoogle();
        }
    }

    /**
     * Uses FirebaseAuth.getInstance directly, so it works even if loginGoogle never ran. It leaves
     * One Tap and native-side state unchanged.
     */
    public static void signOutGoogle() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Requires both m_oneTapClient and m_signInRequest, which loginGoogle sets up before calling
     * this. Listeners are scoped to the activity, so they are dropped when it stops.
     */
    private static void signInGoogle() {
        m_oneTapClient.beginSignIn(m_signInRequest)
                .addOnSuccessListener(LxDRestaurant.ms_LxDRestaurant, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // Opens the One Tap UI; its result returns to the activity under
                            // RC_SIGN_IN.
                            LxDRestaurant.ms_LxDRestaurant.startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), RC_SIGN_IN,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(LxDRestaurant.ms_LxDRestaurant, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure is only logged; native code gets no notice on this path.
                        Log.d( TAG, e.getLocalizedMessage());
                    }
                });
    }

    /**
     * A null user is only logged; otherwise the Firebase uid goes to native code. The other
     * profile fields are read only for the log line.
     */
    private static void updateUI(FirebaseUser user){
        if(user == null){
            Log.d( TAG, "로그인 실패");
           return;
        }else {
            String name = user.getDisplayName();
            String email = user.getEmail();
            boolean emailVerified = user.isEmailVerified();
            String uid = user.getUid();


            Log.d( TAG, "Google UID:"+ uid+" Email:" + email + " Name:" + name);
            nativeOnCompleteGoogleLogin(uid);
        }
    }

    /**
     * Expects the intent returned under RC_SIGN_IN, and relies on loginGoogle having created
     * m_oneTapClient and m_googleAuth.
     */
    public static void handleSignInResult(Intent data) {
        try {
            SignInCredential credential = m_oneTapClient.getSignInCredentialFromIntent(data);
            String idToken = credential.getGoogleIdToken();
            if (idToken != null) {
                // Only the Google ID token is used; the access-token argument is null.
                AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
                m_googleAuth.signInWithCredential(firebaseCredential)
                        .addOnCompleteListener(LxDRestaurant.ms_LxDRestaurant, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if(task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    Log.d(TAG, "signInWithCredential:success");
                                    // Reads the user from FirebaseAuth after success instead of
                                    // from the task result.
                                    FirebaseUser user = m_googleAuth.getCurrentUser();
                                    updateUI(user);
                                } else {
                                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                                    updateUI(null);
                                }
                            }
                        });
            }else {
                Log.d(TAG, "No ID token!");
                updateUI(null);
            }
        } catch (ApiException e) {
            // Any failure to extract a credential ends in updateUI(null), which tells native code
            // nothing.
            Log.w(TAG, "getSignInCredentialFromIntent:failure", e);
            updateUI(null);
         }
    }

    // Sends the platform ID to native code once, after both the Kakao server login and the GPGS login have completed
    private static void SendPlatformLogin () {
        // Example: the player fetch completes first, so m_bPlatformLogin is true and m_bKakaoLogin
        // false, and nothing is sent. CompleteServerLogin then sets the Kakao flag and the ID is
        // sent. A later call finds the sent flag set and does nothing.
        if(m_bKakaoLogin &&
            m_bPlatformLogin &&
            !m_bSendPlatformID) {

            // Set before the native call, so the ID goes out at most once until logoutKakao clears
            // it.
            m_bSendPlatformID = true;
            nativeOnCompleteGPGSLogin(m_sPlatformID);
        }
    }

    /**
     * Marks the Kakao server-side login as complete, then sends the platform ID if Play Games is
     * already done.
     */
    public static void CompleteServerLogin () {
        m_bKakaoLogin = true;
        SendPlatformLogin();
    }

    /**
     * Reports completion to the response handler immediately, without querying any friend list
     * here.
     */
    public static void friends() {
        LxDRKakaoResponseHandler.onKakaoFriendsComplete();
    }

    public static interface logoutKakaoCallback {
        void logoutKakao(boolean bLogout);
    }
    /**
     * Any non-null result clears both login flags and the sent flag, even when logout failed; a
     * null result leaves them and reports false.
     */
    public static void logoutKakao(final  logoutKakaoCallback callback) {
        // Because m_bPlatformLogin is cleared as well, the ID is sent again only after a new Play
        // Games player fetch and a new CompleteServerLogin.
        KGSessionForCustomUI.logout( LxDRestaurant.ms_LxDRestaurant , new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult){
                if(kgResult != null) {
                    Log.d( TAG, "logoutKakao == " +kgResult.isSuccess() );
                    m_bKakaoLogin = false;
                    m_bPlatformLogin = false;
                    m_bSendPlatformID = false;

                    callback.logoutKakao(kgResult.isSuccess());
                }else{
                    callback.logoutKakao(false);
                }
            }
        });
    }
}
