/*
 * Drives the Kakao sign-in flow for the game and forwards each outcome to
 * LxDRKakaoResponseHandler. init starts Kakao and, on success, reports the authorization state,
 * the storage size and a media path. login either reuses an existing authorization or logs in
 * first, and loginGame then fetches the user profile and reports it together with the device model
 * and OS release. The two logout methods and withdraw report completion only when the logout
 * succeeds. Push permission is stored per server zone in preferences and mirrored as a Firebase
 * topic subscription, and the constructor publishes the instance through the static
 * ms_wemeManager.
 */
package com.lx.restoria.weme;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lx.restoria.LxDRKakaoResponseHandler;
import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.kakao.LxKakao;
import com.lx.restoria.kakao.LxKakaoManager;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.util.PreferenceUtil;

import java.io.File;

public class LxWemeManager
{
    private static final String TAG = "LxWemeManager";

    public static int WEME_RESULT_CODE = 0;
    /**
     * A fixed beta zone; the push methods here choose their zone through getServerZone instead.
     */
    public static final WmCommonTypes.WmServerZone SERVER_ZONE = WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA;

    /**
     * Holds the most recently constructed instance; each construction overwrites it.
     */
    public static LxWemeManager ms_wemeManager = null;

    public LxWemeManager() {
        ms_wemeManager = this;
    }

    /**
     * Server type SERVER_TYPE_REAL selects the real zone; every other type falls back to beta.
     */
    private WmCommonTypes.WmServerZone getServerZone(){
        if(LxDRestaurant.getCurrentServerType() == LxDRestaurant.SERVER_TYPE_REAL)
            return WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_REAL;
        return WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA;
    }

    /**
     * Asynchronous. On success it continues to onKakaoInitComplete; on failure it reports error
     * INIT and stops.
     */
    public void init() {
        Log.d("LxKakaoManager", "WemeMaanger init");
        LxKakaoManager.startKakao(new LxKakaoManager.startKakaoCallback() {

            @Override
            public void startKakao(boolean bSuccess) {
                if(bSuccess) {
                    Log.d("LxKakaoManager","start kakao success");
                    onKakaoInitComplete();
                } else {
                    Log.d("LxKakaoManager","start kakao error");
                    LxDRKakaoResponseHandler.onKakaoError(LxKakao.INIT);
                }
            }
        });
    }

    public void onKakaoInitComplete(){
        Log.d("LxKakaoManager", "onKakaoInitComplete");

        String recPath = "";
        int SDK_INT = Build.VERSION.SDK_INT;
        // Above Android P, that is API 29 and later, the public DCIM directory is used; older
        // versions get the root of external storage.
        if(SDK_INT > Build.VERSION_CODES.P) {
            recPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        } else {
            recPath = Environment.getExternalStorageDirectory().getPath();
        }

        // The storage size is in whole megabytes, or 0 when external storage is not mounted.
        LxDRKakaoResponseHandler.onKakaoInitComplete(LxKakaoManager.isAuthorized(), "game_server_url", "patch_server_url", getTotalExternalMemorySize(), recPath);
    }

    /**
     * Skips the LxKakaoManager login when already authorized. A failed login reports LOGIN and
     * never reaches loginGame.
     */
    public void login() {
        if (LxKakaoManager.isAuthorized()) {
            Log.d("LxKakaoManager","isAuthorized true");
            loginGame();
        } else {
            LxKakaoManager.loginKakao(new LxKakaoManager.loginKakaoCallback() {

                @Override
                public void loginKakao(boolean bSuccess, boolean bCkeckAgreement) {
                    if(bSuccess) {
                        Log.d("LxKakaoManager","loginkakao Success");
                        loginGame();
                    } else {
                        Log.d("LxKakaoManager","loginkakao fail");
                        LxDRKakaoResponseHandler.onKakaoError(LxKakao.LOGIN);
                    }
                }
            });
        }
    }

    /**
     * LxDRKakaoResponseHandler is notified only from inside the profile callback, with the profile
     * values plus Build.MODEL and Build.VERSION.RELEASE.
     */
    public void loginGame() {
        LxKakaoManager.userProfile(new LxKakaoManager.userProfileCallback() {
            @Override
            public void userProfile(String newKakaoID, String oldKakaoID, int gender, String accessToken) {
                Log.d("LxKakaoManager","userProfile");
                Log.d("LxKakaoManager","newKakaoID : "+newKakaoID);
                Log.d("LxKakaoManager","oldKakaoID : "+oldKakaoID);

                LxDRKakaoResponseHandler.onKakaoLoginComplete(
                        newKakaoID,
                        oldKakaoID,
                        gender,
                        accessToken,
                        Build.MODEL,
                        Build.VERSION.RELEASE
                );
            }
        });
    }

    public void requestToGameServer() {
    }

    public void checkGateAndUpdate() {
    }

    /**
     * The push choice is saved first, so the preference already holds the new value when native
     * code is told that the agreement is complete.
     */
    public void checkAgreement(boolean bServiceAgree) {
        requestAllowMessage(bServiceAgree);
        nativeOnCompleteAgreement();
    }

    /**
     * A failed logout reports nothing to the handler; logoutOnly below behaves the same way.
     */
    public void logoutKakao() {
        LxKakaoManager.logoutKakao(new LxKakaoManager.logoutKakaoCallback() {
            @Override
            public void logoutKakao(boolean bSuccess) {
                if(bSuccess) {
                    LxDRKakaoResponseHandler.onKakaoLogoutComplete();
                }
            }
        });
    }

    public void logoutOnly() {
        LxKakaoManager.logoutKakao(new LxKakaoManager.logoutKakaoCallback() {
            @Override
            public void logoutKakao(boolean bSuccess) {
                if(bSuccess) {
                    LxDRKakaoResponseHandler.onKakaoLogoutComplete();
                }
            }
        });
    }

    /**
     * Withdrawing performs only a Kakao logout and reports unregister completion when it succeeds;
     * a failed logout reports nothing.
     */
    public void withdraw() {
        LxKakaoManager.logoutKakao(new LxKakaoManager.logoutKakaoCallback() {
            @Override
            public void logoutKakao(boolean bSuccess) {
                if(bSuccess) {
                    LxDRKakaoResponseHandler.onKakaoUnregisterComplete();
                }
            }
        });
    }

    /**
     * Returns 1 or 0 from the stored flag of the current zone, so beta and real keep separate
     * choices; the trailing 0 is unreachable because getServerZone returns only those two zones.
     */
    public int isAllowPushMessage(){
        Log.d("LxDRestaurant", "isAllowPushMessage");
        if(getServerZone() == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA)
            return PreferenceUtil.getBoolean(LxDRestaurant.ms_LxDRestaurant, "Push_Status", "server_push_status_beta", true)?1:0;
        else if (getServerZone() == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_REAL)
            return PreferenceUtil.getBoolean(LxDRestaurant.ms_LxDRestaurant, "Push_Status", "server_push_status_real", true)?1:0;
        return 0;
    }

    /**
     * Saves the flag for the current zone and then, only when Firebase has an initialized app,
     * subscribes to or leaves that zone's topic; without Firebase the preference still changes.
     */
    public void requestAllowMessage(boolean bAllow){
        if(getServerZone() == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA) {
            PreferenceUtil.setBoolean(LxDRestaurant.ms_LxDRestaurant, "Push_Status", "server_push_status_beta", bAllow);
            if (FirebaseApp.getApps(LxDRestaurant.ms_LxDRestaurant.getApplicationContext()).isEmpty() != true) {
                if(bAllow)
                    FirebaseMessaging.getInstance().subscribeToTopic("KR_BETA");
                else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("KR_BETA");
            }
        }
        else if (getServerZone() == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_REAL) {
            PreferenceUtil.setBoolean(LxDRestaurant.ms_LxDRestaurant, "Push_Status", "server_push_status_real", bAllow);
            if (FirebaseApp.getApps(LxDRestaurant.ms_LxDRestaurant.getApplicationContext()).isEmpty() != true) {
                if(bAllow)
                    FirebaseMessaging.getInstance().subscribeToTopic("KR_REAL");
                else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("KR_REAL");
            }
        }
    }

    private static boolean isExternalMemoryAvailable(){
        // Only MEDIA_MOUNTED counts, so read-only or removed storage yields a size of 0.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // Total external storage size in MB
    private static int getTotalExternalMemorySize(){
        if(isExternalMemoryAvailable()){
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            // The multiplication is done in long before dividing twice by 1024; for example,
            // 30,000,000 blocks of 4096 bytes give 122,880,000,000 bytes, which truncates to
            // 117,187 MB.
            return (int)(stat.getBlockCountLong()*blockSize/1024L/1024L);
        } else{
            return 0;
        }
    }
    
    /**
     * A native method; calling it before its library is loaded throws UnsatisfiedLinkError.
     */
    private static native void nativeOnCompleteAgreement();
}
