/*
 * Hosts the game as the single Cocos2d-x activity and links the native game library to Android
 * services. onCreate publishes the activity in the static ms_LxDRestaurant and sets up analytics,
 * push, permissions, billing and remote logging in an order where later steps read earlier state,
 * so the static helpers are only usable after onCreate has run. Native code calls into this class
 * for photo picking, purchases, permissions and exit, and results go back through native
 * callbacks. Callbacks that touch native code are queued onto the GL thread through
 * m_glSurfaceView. Lifecycle events are forwarded to the Adjust, platform and Kakao managers.
 */
package com.lx.restoria;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.teltarix.KGSystem;
import com.lx.restoria.kakao.LxKakaoManager;
import com.lx.restoria.util.APIInterface;
import com.lx.restoria.util.LxFirebasePushMessage;
import com.lx.restoria.util.LxLifecycleObserver;
import com.lx.restoria.util.LxLocalPushMessage;
import com.lx.restoria.util.LxPermissionUtil;
import com.lx.restoria.util.RetroFitClient;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LxDRestaurant extends Cocos2dxActivity
{
    public final static String      TAG = "LxDRestaurant";
    /**
     * Compared with the native server type in SendRetrofit; when they match, remote logging is
     * skipped.
     */
    public static final int SERVER_TYPE_REAL	= 4;

    /**
     * Set in onCreate and read by static helpers here and in LxFacebookManager and
     * LxFirebaseHelper; those helpers fail if called before onCreate.
     */
    public static LxDRestaurant ms_LxDRestaurant = null;
    /**
     * Created in onCreateView; every queueEvent call below needs it to be non-null.
     */
    public static LxCocos2dxGLSurfaceView m_glSurfaceView = null;
    /**
     * Request codes that route gallery and crop results in onActivityResult.
     */
    private final int REQUEST_CODE_GALLERY = 0x13;
    private final int REQUEST_CODE_CROP_IMAGE = 0x15;

    private static final int KAKAO_ACTIVITY_CODE = 0x00004585;

    APIInterface m_apiInterface_retrofit;
    private AlertDialog.Builder ms_exitBuilder = null;

    /**
     * Scratch image file shared by the pick, copy, crop and decode steps; created once and then
     * reused.
     */
    private File m_fileTemp = null;

    static {
        System.loadLibrary("LxDRestaurant");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the manager inits below because LxFacebookManager.initFacebook reads
        // this static.
        ms_LxDRestaurant = this;

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LxLifecycleObserver());

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lifts the thread policy checks so disk and network work on the main thread is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        //Local Push Notification*************************************************************************************
        LxLocalPushMessage.getInstance().init(this);
        //Local Push Notification*************************************************************************************

        // Facebook
        LxFacebookManager.initFacebook();

        // Adjust Sdk
        LxAdjustManager.Adjust_Create();

        // appsFlyer Sdk
        LxAppsFlyerManager.init(getApplicationContext());

        // Firebase
        FirebaseApp.initializeApp(getApplicationContext());
        // Runs after FirebaseApp.initializeApp, because the helper only caches an analytics
        // instance when an app is registered.
        LxFirebaseHelper.initFirebaseAnalytics(getApplicationContext());
        LxFirebasePushMessage.setToken();

        // Permission Check
        LxPermissionUtil.setPermissions();

        // platform init
        LxPlatformManager.init();

        //=====================IAB=========================================
        LxInappBillingManager.getInstance().initInappManager(getApplicationContext());
        //=====================IAB=========================================

        m_apiInterface_retrofit = RetroFitClient.getClient().create(APIInterface.class);
        // Must stay after the Retrofit interface is created on the previous line, since
        // SendRetrofit uses it.
        SendRetrofit("Start", getApplicationContext().getPackageName() + " " + Build.MODEL);
    }

    /**
     * Sends a log entry asynchronously and ignores the reply; a failed call is cancelled and
     * nothing is retried.
     */
    public void SendRetrofit(String action, String contentText) {
        // no remote logging on the real server
        if (LxDRestaurant.getCurrentServerType() == SERVER_TYPE_REAL) {
            return;
        }

        Call<String> call = m_apiInterface_retrofit.postLog(action, contentText);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
            }
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        m_glSurfaceView = new LxCocos2dxGLSurfaceView(this);
        Cocos2dxGLSurfaceView.hideSystemUI();
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        m_glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return m_glSurfaceView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the file path stored in the media DATA column for a content Uri. It returns null
     * when the query yields no cursor, and the finally block closes the cursor even after the
     * return.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else
            return null;
    }

    public void paymentStart(String product_id){
        LxInappBillingManager.getInstance().purchase(product_id, this);
    }

    public void consumePurchase(String purchase_id){
        LxInappBillingManager.getInstance().consumePurchase(purchase_id);
    }

    public void consumeCheck(String purchase_id){
        LxInappBillingManager.getInstance().consumeCheck(purchase_id);
    }

    public void pickPhotoFromAlbum() {
        try {
            // The temp file goes under the app's external DCIM directory when storage is mounted,
            // otherwise under the external cache directory.
            if (m_fileTemp == null) {
                if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
                    m_fileTemp = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "temp_photo.jpg");
                } else {
                    m_fileTemp = new File(getExternalCacheDir(), "temp_photo.jpg");
                }
            }

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can handle the pick intent.
            Toast.makeText(this, "Your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it does not close either stream, so
     * callers must close them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;

        while (( bytesRead = input.read(buffer) ) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Launches the crop screen on m_fileTemp with a square 3:3 aspect and a 320x320 output; the
     * result comes back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", m_fileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);

        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private static native void nativeOnPickPhotoCanceled();
    private static native void nativeOnPickPhoto(final Bitmap photo);

    public static native void nativePermissionsCheckResult();

    public static native void nativeExitGame();

    /**
     * Request codes handled here: the gallery, the crop, and REQ_ONE_TAP and RC_SIGN_IN for
     * LxKakaoManager; the others go to WmCore (the platform SDK's login activity and platform
     * views). Other result codes for the gallery get no native callback.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult() requestCode: " + requestCode);
        switch ( requestCode ) {
            case REQUEST_CODE_GALLERY:
                // The picked image is copied into m_fileTemp before cropping, and both streams are
                // closed in nested finally blocks. Any failure while copying or opening the crop
                // screen reports a cancel to native code.
                if (resultCode == RESULT_OK) {
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(m_fileTemp);
                            try {
                                copyStream(inputStream, fileOutputStream);
                            } finally {
                                fileOutputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }

                        startCropImage();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);

                        nativeOnPickPhotoCanceled();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    nativeOnPickPhotoCanceled();
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                switch (resultCode) {
                    case RESULT_OK:
                        String path = data.getStringExtra("image-path");
                        // With no image-path extra, neither native callback is sent.
                        if (path == null) {

                            break;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // Decodes from m_fileTemp and deletes the file afterwards, so the next
                        // pick writes a fresh copy.
                        final Bitmap photo = BitmapFactory.decodeFile(m_fileTemp.getPath(), options);
                        m_fileTemp.delete();
                        // The bitmap is handed to native code on the GL thread.
                        m_glSurfaceView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // scale down so the longer side is at most 320
                                int w = photo.getWidth();
                                int h = photo.getHeight();
                                int m = Math.max(w, h);
                                if (m <= 320)  {
                                    nativeOnPickPhoto(photo);
                                } else {
                                    // The ratio keeps the aspect ratio, and the int fields
                                    // truncate. For example, 1000x600 gives a ratio of 0.32, so
                                    // the bitmap is scaled to 320x192.
                                    float ratio = 320.0f / m;
                                    w *= ratio;
                                    h *= ratio;
                                    nativeOnPickPhoto(Bitmap.createScaledBitmap(photo, w, h, true));
                                }
                            }
                        });

                        break;
                    case RESULT_CANCELED:
                        nativeOnPickPhotoCanceled();
                        break;
                    // Any result other than OK or canceled is also reported as a cancel.
                    default:
                        nativeOnPickPhotoCanceled();
                        break;
                }
                break;

            case LxKakaoManager.REQ_ONE_TAP:
                LxKakaoManager.handleSignInResult(data);
                break;


            case LxKakaoManager.RC_SIGN_IN:
                LxKakaoManager.handleSignInResult(data);
                break;

            default:
                // Every request code not matched above goes to the platform SDK.
                WmCore.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        LxAdjustManager.Adjust_onResume();

        // The platform session is resumed only when an instance exists and is authorized; onPause
        // mirrors this with suspend.
        if(WmCore.getInstance() != null && WmCore.getInstance().isAuthorized()) {
            WmCore.getInstance().resume(new WmCore.WmResumeCallback() {
                @Override
                public void onResume(WmError error) {
                    Log.d(TAG, "WmCore.resume: " + error);
                }
            });
        }

        // A permission check deferred by LxPermissionUtil runs here on return to the foreground.
        // The flag is cleared afterwards so the check happens once.
        if (LxPermissionUtil.m_bResumeCheckPermission) {
            permissionsCheck();
            LxPermissionUtil.m_bResumeCheckPermission = false;
        }

        LxKakaoManager.resumeKakao();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        LxAdjustManager.Adjust_onPause();

        if(WmCore.getInstance() != null && WmCore.getInstance().isAuthorized()) {

            WmCore.getInstance().suspend(new WmCore.WmSuspendCallback() {
                @Override
                public void onSuspend(WmError error) {
                    Log.d(TAG, "WmCore.suspend: " + error);
                }
            });
        }

        LxKakaoManager.pauseKakao();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Cocos2dxGLSurfaceView.hideSystemUI();
        }
    }

    public void exitGame() {
        // nativeExitGame runs on the GL thread, not on the UI thread.
        m_glSurfaceView.queueEvent(new Runnable()
        {
            @Override
            public void run() {
                // 콜드뷰 종료....) 종료처리 해주자.....
                nativeExitGame();
            }
        });
    }

    public void showAlertExitGame(){
        // A non-null builder means a dialog is already showing, so repeated calls do not stack
        // dialogs. The builder is reset when the user picks the button_no option or cancels the
        // dialog.
        if (ms_exitBuilder == null) {
            ms_exitBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            ms_exitBuilder.setTitle(R.string.exit_game_title);
            ms_exitBuilder.setIcon(R.drawable.icon);
            ms_exitBuilder.setMessage(R.string.exit_game);
            // The positive button carries the button_no label and only closes the dialog; the
            // negative button carries button_yes and exits the game.
            ms_exitBuilder.setPositiveButton(R.string.button_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ms_exitBuilder = null;
                        }
                    }
            );
            ms_exitBuilder.setNegativeButton(R.string.button_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            exitGame();
                        }
                    }
            );

            AlertDialog myDialog = ms_exitBuilder.create();
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ms_exitBuilder = null;
                }
            });
            myDialog.show();
        }
    }

    public void playVideo(){
        System.out.println("Play Video");
        Intent playVideo = new Intent();
        playVideo.setClass(this, LxVideoPlay.class);
        this.startActivity(playVideo);
    }

    private static native int nativeGetServerType();
    /**
     * Reads the server type from native code each time it is called.
     */
    public static int getCurrentServerType() {
        return nativeGetServerType();
    }

    public static void permissionsCheck() {
        LxPermissionUtil.permissionsCheck();
    }

    /**
     * LxPermissionUtil's permissions are requested one at a time, and PERMISSION_INDEX marks the
     * current one. A grant moves to the next permission. After the last one the index returns to 0
     * and native code is told on the GL thread.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LxPermissionUtil.PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With three permissions listed, the index goes 1, 2, 3; at 3 it reaches the
                    // list size, which ends the sequence.
                    LxPermissionUtil.PERMISSION_INDEX += 1;
                    if (LxPermissionUtil.PERMISSION_INDEX >= LxPermissionUtil.m_listPermissions.size()) {
                        // 권한확인 성공
                        LxPermissionUtil.PERMISSION_INDEX = 0;

                        m_glSurfaceView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                nativePermissionsCheckResult();
                            }
                        });
                    } else {
                        permissionsCheck();
                    }
                } else {
                    // After a denial, the same permission is asked again if the system still
                    // allows a rationale. Otherwise the user has blocked further prompts, and a
                    // dialog is shown instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ms_LxDRestaurant, LxPermissionUtil.m_listPermissions.get(LxPermissionUtil.PERMISSION_INDEX))) {
                        // 권한 요청 - 거부 2번째 (이상)
                        permissionsCheck();
                    } else {
                        // 권한 요청 - 거부 & 다시 묻지 않기
                        LxPermissionUtil.showRequestAgainDialog();
                    }
                }
                // Returning here keeps this request code away from the superclass handler.
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onUserLeaveHint() {
        if (mHandler != null) {
            // mHandler is inherited from Cocos2dxActivity; the edit-box keyboard is closed when
            // the user leaves the app.
            mHandler.closeEditBoxKeyboard();
        } else {
            Log.w(TAG, "onUserLeaveHint() - mHandler is null, skipping closeEditBoxKeyboard()");
        }
        super.onUserLeaveHint();
    }

    public static String getDeviceLang(){
        Log.d(TAG, "getDeviceLang");
        // Returns only the language part of the current configuration's locale, such as "en".
        final Locale deviceLocale = LxDRestaurant.ms_LxDRestaurant.getResources().getConfiguration().locale;
        String lang = deviceLocale.getLanguage();

        Log.d(TAG, "getDeviceLang lang :"+lang);
        return lang;
    }

    public static String getDeviceCountryCode() {
        Context context = ms_LxDRestaurant.getApplicationContext();
        // Uses the first locale in the configuration's locale list.
        return context.getResources()
                .getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getKakaoDeviceCountryCode() {
        return KGSystem.getCountryCode();
    }

    public static void consumeProcess() {
        LxInappBillingManager.getInstance().consumeProcess();
    }

    public static void copyClipBoard(String content) {
        ClipboardManager cManager = (ClipboardManager) LxDRestaurant.ms_LxDRestaurant.getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
        // TAG is used as the clip's label.
        ClipData tcontent = ClipData.newPlainText(TAG, content);
        cManager.setPrimaryClip(tcontent);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(paramIntent);
    }
}
