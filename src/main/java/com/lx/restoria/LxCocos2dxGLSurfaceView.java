/*
 * Bridges the native Cocos2d-x game and Android services. Native code calls the static methods,
 * which either act directly or post an integer-coded Message to a main-looper Handler that
 * dispatches codes to LxWemeManager, LxKakaoManager or the activity. Results going back to native
 * code are queued onto the GL thread with queueEvent. The constructor fills the shared statics
 * ms_surfaceView, m_activity and ms_messageHandler, so it must run before any static method is
 * used, and a later instance replaces them.
 */
package com.lx.restoria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lx.restoria.kakao.LxKakao;
import com.lx.restoria.kakao.LxKakaoManager;
import com.lx.restoria.weme.LxWemeManager;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LxCocos2dxGLSurfaceView extends Cocos2dxGLSurfaceView {

	private final LxWemeManager m_wemeManager;
	/**
	 * Created in the constructor; posting through it before then throws NullPointerException.
	 */
	private static Handler ms_messageHandler;

	private static LxWebView ms_webView;

	public static LxCocos2dxGLSurfaceView ms_surfaceView;
	public static LxDRestaurant	m_activity;
	public 	LxDRestaurant getActivity() {
		return m_activity;
	}

	// Message Handler Index
	public static final int PAYMENT_START = 10007;
	/**
	 * Payment codes are passed by native code as nProductIndex to sendJNIPayment and select which
	 * activity payment call the handler makes.
	 */
	public static final int PAYMENT_ASYNC = 10008;
	public static final int PAYMENT_CONSUME_CHECK = 10009;

	public static final int PHOTO_PICK = 11009;

// Wemix
	public static final int PUSH_ALLOW_OFF = 30000;
	public static final int PUSH_ALLOW_ON = 30001;
	public static final int PUSH_KAKAO_BLOCK_OFF = 40001;
	public static final int PUSH_KAKAO_BLOCK_ON =  40002;
	public static final int UPDATE_KAKAO_PUSH = 40000;

// Friends Invite
	public static final int FRIEND_INVITE = 50001;
	public static final int FRIEND_MESSAGE = 50002;

// Agreement
	public static final int CHECK_AGREEMENT = 60000;
	public static final int AGREEMENT_VIEW = 60001;
	public static final int PROMOTION_VIEW = 60002;

	public static final int ALERT_EXIT_GAME = 80000;

	public static void sendJNIMessage(int nIndex) {
		Message message = new Message();
		message.what = nIndex;

		// Only the code travels; the handler ignores codes it has no case for.
		ms_messageHandler.sendMessage(message);
	}

	public static void onError(int nErrorCode) {
		// Forwarded to the response handler, which queues the native error callback on the GL
		// thread.
		LxDRKakaoResponseHandler.onKakaoError(nErrorCode);
	}

	/**
	 * JNI에서 결제 정보 전송
	 */
	public static void sendJNIPayment(String strPayInfo, int nProductIndex) {
		Log.d("LxCocos2dxGLSurfaceView", "Payment request: " + strPayInfo + " Message:" + nProductIndex);
		Message message = new Message();
		// The int doubles as the message code, so it must be PAYMENT_START, PAYMENT_ASYNC or
		// PAYMENT_CONSUME_CHECK for the handler to act; the pay info string rides in obj.
		message.what = nProductIndex;
		message.obj = strPayInfo;

		ms_messageHandler.sendMessage(message);
	}

	//친구초대
	public static void sendInviteMessage(String strMessage1, String strMessage2) {
		Message message = new Message();
		message.what = FRIEND_INVITE;

		ms_messageHandler.sendMessage(message);
	}

	public static void sendKakaoMessage(String strMessage1, String strMessage2, String strMessage3) {
		Message message = new Message();
		message.what = FRIEND_MESSAGE;

		ms_messageHandler.sendMessage(message);
	}

	public static int isAllowPushMessage() {
		// The answer comes straight from the weme manager; no message is posted, so this runs on
		// the caller's thread.
		return ms_surfaceView.m_wemeManager.isAllowPushMessage();
	}

	public static void showWebView(String strUrl) {
        WmPlatformView.showWebView(m_activity, strUrl, new WmPlatformView.WmWebViewCallback() {
			@Override
			public void onResponse(WmError e) {
				// The native close notification is queued onto the GL thread instead of being
				// called from the callback's thread.
				ms_surfaceView.queueEvent(new Runnable() {
					public void run() {
						nativeOnCloseWebView();
					}
				});
			}
		});
	}

	public static void showPlatformView(String strNickName) {
		Map<String, String> parameter = new HashMap<>();
		// The nickname is sent Base64-encoded from the platform default charset, and
		// Base64.DEFAULT also inserts line breaks into the output.
		parameter.put("nickName", Base64.encodeToString(strNickName.getBytes(), Base64.DEFAULT));
		WmPlatformView.showPlatformView(m_activity, WmPlatformView.WmPlatformViewType.WM_PLATFORM_VIEW_MAIN, parameter, new WmPlatformView.WmWebViewCallback() {
			@Override
			public void onResponse(WmError e) {
				ms_surfaceView.queueEvent(new Runnable() {
					public void run() {
						nativeOnCloseWebView();
					}
				});
			}
		});
	}
	
	public static void openBrowser(String strURL) {
		// TextUtils.isEmpty covers both null and an empty string, so neither reaches launchApp.
		if(TextUtils.isEmpty(strURL))
			return;

        AppUtil.launchApp(m_activity, strURL);
	}
	
	public static void sendKakaoStory(String strImageUrl, String strStoryText) {

		Message message = new Message();
		message.what = LxKakao.KAKAO_STORY;
		ms_messageHandler.sendMessage(message);
	}

	public static void playKakaoSplash(boolean mute) {
		// The flag is stored in a static on LxVideoPlay before startActivity, so it is in place
		// when that activity is created.
		LxVideoPlay.bMute = mute;

		System.out.println("Play Video");

		Intent intent = new Intent();
		intent.setClass(m_activity, LxVideoPlay.class);
		m_activity.startActivity(intent);
	}


	public LxCocos2dxGLSurfaceView(Activity activity) {

		super(activity);

		// Statics are overwritten on each construction, so static methods always target the newest
		// view and activity.
		ms_surfaceView = this;
		m_activity = (LxDRestaurant)activity;

		m_wemeManager = new LxWemeManager();

		// Bound to the main looper so every posted request runs on the UI thread, whatever thread
		// called the static sender.
		ms_messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case PHOTO_PICK:
					LxCocos2dxGLSurfaceView.m_activity.pickPhotoFromAlbum();
					break;

				case PUSH_ALLOW_OFF:
				case PUSH_ALLOW_ON: {

					// Both push codes share one case; the boolean is true only for PUSH_ALLOW_ON.
					LxCocos2dxGLSurfaceView.this.m_wemeManager.requestAllowMessage(message.what == PUSH_ALLOW_ON);
					break;
				}
				case PAYMENT_START: {

					getActivity().paymentStart((String) message.obj);
					break;
				}
				case PAYMENT_CONSUME_CHECK: {

					getActivity().consumeCheck( (String) message.obj );

					break;
				}
				case PAYMENT_ASYNC:
					getActivity().consumePurchase( (String) message.obj );
					break;
				case LxKakao.LOGIN:
					LxCocos2dxGLSurfaceView.this.m_wemeManager.login();
					break;

				case LxKakao.LOGOUT_ONLY:
					LxCocos2dxGLSurfaceView.this.m_wemeManager.logoutOnly();
					break;

				case LxKakao.UNREGISTER:
					LxCocos2dxGLSurfaceView.this.m_wemeManager.withdraw();
					break;

				case LxKakao.LOGOUT:
					LxCocos2dxGLSurfaceView.this.m_wemeManager.logoutKakao();
					break;

				case LxKakao.INIT:
					// 초기화 요청 위메 바인딩 하기 위한 초기화
					LxCocos2dxGLSurfaceView.this.m_wemeManager.init();
					break;

				case LxKakao.FRIENDS:
					// 카카오 친구 요청
					LxKakaoManager.friends();
					break;

				case ALERT_EXIT_GAME:
					m_activity.showAlertExitGame();
					break;
				} // end of switch
			} // end of handleMessage
		};// end of message handler

	}// end of constructor


	public static void updateKakaoPush() {
	}


	private static native void nativeOnCloseWebView();




	/// 웹 뷰 띄우기
	public static void showWebView(int webViewType, int webURL, int webIndex, int webPosIndex) {
		if( ms_webView == null ) {
			// Only the first call creates the view; later calls reuse it until removeWebView
			// clears it.
			ms_webView = (LxWebView) LxWebView.getLxWebView();
		}
		// The activity is refreshed on every call, so a replaced activity is picked up even when
		// the web view is reused.
		LxWebView.setActivity( LxCocos2dxGLSurfaceView.m_activity );
		ms_webView.displayWebView(webViewType, webURL, webIndex, webPosIndex);
	}

	/// 웹주소 설정
	public static void requestWebViewUrl( String strURL ) {
		// Expects showWebView to have created the view first; otherwise ms_webView is null.
		ms_webView.updateURL( strURL );
	}

	/// 웹 뷰 삭제
	public static void removeWebView() {
		ms_webView.removeWebView();
		// Clearing the reference makes the next showWebView create a fresh view.
		ms_webView = null;
	}


	// AOS 버전 스트링
	public static String getClientVersion_AOS() {

		Log.d("LxDRestaurant", "getClientVersion_AOS" );
		String versionName = "";

		try {
			PackageInfo pi= LxDRestaurant.getContext().getPackageManager().getPackageInfo(LxDRestaurant.getContext().getPackageName(), 0);
			versionName = pi.versionName;

			Log.d("LxDRestaurant", "pi.versionName : " + versionName );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// Retrofit 통신 로그 보내기.
	public static void sendRetrofitLog( String strRetrofitTag, String strRetrofitResponse) {

		Log.d( TAG, "[retrofit] " + strRetrofitTag + " " + strRetrofitResponse);
		m_activity.SendRetrofit( strRetrofitTag, strRetrofitResponse );
	}


	public static String getAdvertisingID() {
		String id = null;

		// Stays null if the lookup throws; the second try then catches the resulting
		// NullPointerException, so the method returns null instead of failing.
		AdvertisingIdClient.Info adInfo = null;

		try {
			// This call blocks on Google Play services; any exception it raises is logged and
			// swallowed.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_activity.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			id = adInfo.getId();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}



    // Agreement Manager
	public static void checkAgreement(boolean isAlly) {
        ms_surfaceView.m_wemeManager.checkAgreement(isAlly);
	}

	private static final String TAG = "LxCocos2dxGLSurfaceView";
}
