/*
 * Relays results of Kakao account operations into native code. Each public method wraps its native
 * call in a Runnable queued on the GL surface view held in LxDRestaurant.m_glSurfaceView, so
 * native code is entered on the renderer thread rather than the caller's, and that view must exist
 * before any of these is called.
 */
package com.lx.restoria;

import android.util.Log;

import com.lx.restoria.kakao.LxKakaoManager;
import com.lx.restoria.util.LxFirebasePushMessage;

public class LxDRKakaoResponseHandler {

	// Kakao Login Menu View

	public static void onKakaoError(final int nErrorCode ) {
		// Error codes pass through unchanged; the final parameter lets the anonymous Runnable
		// capture it.
		LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeOnKakaoError( nErrorCode );
			}
		});
	}

	// 카카오 초기화 완료(카카오 로그인 완료후 게임서버와 패치서버 주소를 받아온다)
	public static void onKakaoInitComplete(final boolean bIsLogin, final String strGameServerURL, final String strPatchServerURL, final int nRemainMemory, final String strExternalStorage) {
		LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				Log.d("LxDRestaurant", "strGameServerURL : " + strGameServerURL );
				Log.d("LxDRestaurant", "strPatchServerURL : " + strPatchServerURL );

				// The native side takes the login flag as an int: true becomes 1, false 0.
				nativeOnKakaoInitComplete(bIsLogin ? 1 : 0, strGameServerURL, strPatchServerURL, nRemainMemory, strExternalStorage);
			}
		});
	}


	// 카카오톡 로그인 성공후 정보를 받아서 nativeOnKakaoLoginComplete 으로 추가 파라메터를 넘겨 준다.
	public static void onKakaoLoginComplete(
			final String newKakaoID,
			final String oldKakaoID,
			final int messageBlock,
			final String accessToken,
			final String deviceName,
			final String osVersion
			) {

		LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
			public void run() {

				// FCM Push Token
				String strPushToken = LxFirebasePushMessage.m_strToken;

				// The push token is read from LxFirebasePushMessage when the runnable executes on
				// the GL thread and is passed as the seventh argument.
				nativeOnKakaoLoginComplete( newKakaoID, oldKakaoID, messageBlock, accessToken, deviceName, osVersion, strPushToken );

				// LxKakaoManager.loginGPGS runs only after the native login callback returns, on
				// the same GL thread.
				LxKakaoManager.loginGPGS();
			}
		});
	}

	public static void onKakaoFriendsComplete() {
		LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeOnKakaoFriendsEnd();
			}
		});
	}

	public static void onKakaoLogoutComplete() {
		LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeOnKakaoLogoutComplete();
			}
		});
	}

	public static void onKakaoUnregisterComplete() {
		LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				nativeOnKakaoUnregisterComplete();
			}
		});
	}

	// Kakao Login Menu View Method
	private static native void nativeOnKakaoError(final int nErrorCode);
	/**
	 * These native entry points must match the registered native functions exactly, or the call
	 * fails with UnsatisfiedLinkError.
	 */
	private static native void nativeOnKakaoInitComplete(final int nIsLogin, final String strGameServerURL, final String strPatchServerURL, final int nRemainMemory, final String strExternalStorage);
	private static native void nativeOnKakaoLoginComplete(final String newKakaoID, final String oldKakaoID, final int messageBlock, final String accessToken, final String deviceName, final String osVersion, final String strPushToken );
	private static native void nativeOnKakaoFriendsEnd();
	private static native void nativeOnKakaoLogoutComplete();
	private static native void nativeOnKakaoUnregisterComplete();
	
}
