/*
 * Starts OAuth logins for several providers and reports each outcome through WmOAuthLoginCallback.
 * Each provider has two entry points. Without an orientation, it shows a provider-specific dialog
 * on the UI thread. With an orientation, it checks that LoginActivity is declared, packs its
 * parameters into a Bundle, and lets startLoginActivity launch that activity for a result. That
 * path blocks a pool thread on a MutexLock stored in loginLock until the host forwards the result
 * to onActivityResult, which puts the result on the lock and unlocks it. Only one login waits at a
 * time, and loginLock is always accessed under WmOAuth.class.
 */
package com.valdaria.weme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdaria.weme.auth.weme.WemeAuthService;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.oauth.FacebookLoginDialog;
import com.valdaria.weme.oauth.GooglePlusLoginDialog;
import com.valdaria.weme.oauth.LoginActivity;
import com.valdaria.weme.oauth.NaverLoginDialog;
import com.valdaria.weme.oauth.TwitterLoginDialog;
import com.valdaria.weme.oauth.WemeLoginDialog;
import com.valdaria.weme.oauth.YahooJapanLoginDialog;
import com.valdaria.weme.util.AndroidManifestUtil;
import com.valdaria.weme.util.MutexLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WmOAuth {
	/**
	 * onActivityResult ignores every other request code, so the host Activity must forward its
	 * results with this code unchanged.
	 */
	public static final int REQUEST_CODE = 12844;
	private static final String DOMAIN = "OAUTH";
	/**
	 * Keys for the values handed from onActivityResult to the waiting thread through the lock;
	 * AUTH_DATA_KEY is also the name of the Intent extra that is read.
	 */
	private static final String RESULT_KEY = "Result";
	private static final String AUTH_DATA_KEY = "AuthData";

	/**
	 * The lock of the login that is waiting for an activity result, or null when none is. It is
	 * read and written only inside synchronized (WmOAuth.class).
	 */
	private static MutexLock loginLock = null;

	public enum WmOAuthDisplayOrientation {
		WM_OAUTH_DISPLAY_ORIENTATION_PORTRAIT, WM_OAUTH_DISPLAY_ORIENTATION_LANDSCAPE
	}

	public interface WmOAuthLoginCallback {
		void onLogin(WmError result, WmAuthData data);
	}

	private WmOAuth() {
	}

	// Login facebook
	public static void loginFacebook(final Activity activity, final WmOAuthDisplayOrientation orientation,
			final String appId, final String redirectUri, final List<String> permissions, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginFacebook: " + orientation + " : " + appId + " : " + redirectUri + " : " + permissions);

		// A null orientation falls back to the dialog overload instead of LoginActivity.
		if (orientation == null) {
			loginFacebook(activity, appId, redirectUri, permissions, callback);
			return;
		}

		// Without a manifest entry, starting LoginActivity would throw ActivityNotFoundException.
		// Instead, the callback gets WM_ERR_NOT_SUPPORTED and null auth data on the UI thread.
		if (!AndroidManifestUtil
				.checkActivity(activity, com.valdaria.weme.oauth.LoginActivity.class.getName())) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
									com.valdaria.weme.oauth.LoginActivity.class.getName() + " is not defined in AndroidManifest.xml"),
							null);
				}
			});
			return;
		}

		Bundle extras = new Bundle();
		// The enum is converted to an ActivityInfo constant. AuthProvider names the provider, and
		// the other keys carry that provider's parameters.
		extras.putInt("Orientation", getActivityOrientation(orientation));
		extras.putString("AuthProvider", "facebook");
		extras.putString("AppId", appId);
		extras.putString("RedirectUri", redirectUri);
		// Copied into an ArrayList because putStringArrayList takes that type.
		extras.putStringArrayList("Permissions", new ArrayList<String>(permissions));

		startLoginActivity(activity, extras, callback);
	}

	public static void loginFacebook(final Activity activity, final String appId, final String redirectUri,
			final List<String> permissions, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginFacebook: " + appId + " : " + redirectUri + " : " + permissions);

		// The dialog is created and shown on the UI thread and gets the callback, so it reports
		// the outcome itself.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new FacebookLoginDialog(activity, appId, redirectUri, permissions, callback).show();
			}
		});
	}

	// Login twitter
	public static void loginTwitter(final Activity activity, final WmOAuthDisplayOrientation orientation,
			final String consumerKey, final String consumerSecret, final String callbackUrl, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginTwitter: " + orientation + " : " + consumerKey + " : " + callbackUrl);

		if (orientation == null) {
			loginTwitter(activity, consumerKey, consumerSecret, callbackUrl, callback);
			return;
		}

		if (!AndroidManifestUtil
				.checkActivity(activity, com.valdaria.weme.oauth.LoginActivity.class.getName())) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
									com.valdaria.weme.oauth.LoginActivity.class.getName() + " is not defined in AndroidManifest.xml"),
							null);
				}
			});
			return;
		}

		Bundle extras = new Bundle();
		extras.putInt("Orientation", getActivityOrientation(orientation));
		extras.putString("AuthProvider", "twitter");
		extras.putString("ConsumerKey", consumerKey);
		extras.putString("ConsumerSecret", consumerSecret);
		extras.putString("CallbackUrl", callbackUrl);

		startLoginActivity(activity, extras, callback);
	}

	public static void loginTwitter(final Activity activity, final String consumerKey,
			final String consumerSecret, final String callbackUrl, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginTwitter: " + consumerKey + " : " + callbackUrl);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new TwitterLoginDialog(activity, consumerKey, consumerSecret, callbackUrl, callback).show();
			}
		});
	}

	// Login platform
	public static void loginWeme(final Activity activity, final WmOAuthDisplayOrientation orientation,
			final String clientId, final String clientSecret, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginWeme: " + orientation + " : " + clientId);

		if (orientation == null) {
			loginWeme(activity, clientId, clientSecret, callback);
			return;
		}

		if (!AndroidManifestUtil
				.checkActivity(activity, com.valdaria.weme.oauth.LoginActivity.class.getName())) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
									com.valdaria.weme.oauth.LoginActivity.class.getName() + " is not defined in AndroidManifest.xml"),
							null);
				}
			});
			return;
		}

		Bundle extras = new Bundle();
		extras.putInt("Orientation", getActivityOrientation(orientation));
		extras.putString("AuthProvider", "weme");
		extras.putString("ClientId", clientId);
		extras.putString("ClientSecret", clientSecret);

		startLoginActivity(activity, extras, callback);
	}

	public static void loginWeme(final Activity activity, final String clientId, final String clientSecret,
			final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginWeme: " + clientId);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the auth server URL is null or empty, no dialog is shown and the callback
				// gets WM_ERR_NOT_SUPPORTED at once.
				final String authServerUrl = WemeAuthService.getWemeAuthServerUrl();
				if (TextUtils.isEmpty(authServerUrl)) {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED), null);
					return;
				}

				new WemeLoginDialog(activity, authServerUrl, clientId, clientSecret, callback).show();
			}
		});
	}

	// Login naver
	public static void loginNaver(final Activity activity, final WmOAuthDisplayOrientation orientation,
			final String clientId, final String clientSecret, final String redirectUri,
			final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginNaver: " + orientation + " : " + clientId + " : " + redirectUri);

		if (orientation == null) {
			loginNaver(activity, clientId, clientSecret, redirectUri, callback);
			return;
		}

		if (!AndroidManifestUtil
				.checkActivity(activity, com.valdaria.weme.oauth.LoginActivity.class.getName())) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
									com.valdaria.weme.oauth.LoginActivity.class.getName() + " is not defined in AndroidManifest.xml"),
							null);
				}
			});
			return;
		}

		Bundle extras = new Bundle();
		extras.putInt("Orientation", getActivityOrientation(orientation));
		extras.putString("AuthProvider", "naver");
		extras.putString("ClientId", clientId);
		extras.putString("ClientSecret", clientSecret);
		extras.putString("RedirectUri", redirectUri);

		startLoginActivity(activity, extras, callback);
	}

	public static void loginNaver(final Activity activity, final String clientId, final String clientSecret,
			final String redirectUri, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginNaver: " + clientId + " : " + redirectUri);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new NaverLoginDialog(activity, clientId, clientSecret, redirectUri, callback).show();
			}
		});
	}

	// Login google
	public static void loginGoogle(final Activity activity, final WmOAuthDisplayOrientation orientation,
			final String clientId, final String clientSecret, final List<String> scopes,
			final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginGooglePlus: " + orientation + " : " + clientId);

		if (orientation == null) {
			loginGoogle(activity, clientId, clientSecret, scopes, callback);
			return;
		}

		if (!AndroidManifestUtil
				.checkActivity(activity, com.valdaria.weme.oauth.LoginActivity.class.getName())) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
									com.valdaria.weme.oauth.LoginActivity.class.getName() + " is not defined in AndroidManifest.xml"),
							null);
				}
			});
			return;
		}

		Bundle extras = new Bundle();
		extras.putInt("Orientation", getActivityOrientation(orientation));
		extras.putString("AuthProvider", "google");
		extras.putString("ClientId", clientId);
		extras.putString("ClientSecret", clientSecret);
		extras.putStringArrayList("Scopes", new ArrayList<String>(scopes));

		startLoginActivity(activity, extras, callback);
	}

	public static void loginGoogle(final Activity activity, final String clientId, final String clientSecret,
			final List<String> scopes, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginGooglePlus: " + clientId + " : " + scopes);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GooglePlusLoginDialog(activity, clientId, clientSecret, scopes, callback).show();
			}
		});
	}

	// Login yahoojp
	public static void loginYahooJp(final Activity activity, final WmOAuthDisplayOrientation orientation,
			final String clientId, final List<String> scopes,
			final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginYahooJp: " + orientation + " : " + clientId + " : " + clientId);

		if (orientation == null) {
			loginYahooJp(activity, clientId, scopes, callback);
			return;
		}

		if (!AndroidManifestUtil
				.checkActivity(activity, com.valdaria.weme.oauth.LoginActivity.class.getName())) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					callback.onLogin(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
									com.valdaria.weme.oauth.LoginActivity.class.getName() + " is not defined in AndroidManifest.xml"),
							null);
				}
			});
			return;
		}

		Bundle extras = new Bundle();
		extras.putInt("Orientation", getActivityOrientation(orientation));
		extras.putString("AuthProvider", "yahoojp");
		extras.putString("ClientId", clientId);
		extras.putStringArrayList("Scopes", new ArrayList<String>(scopes));

		startLoginActivity(activity, extras, callback);
	}

	public static void loginYahooJp(final Activity activity, final String clientId,
			final List<String> scopes, final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "loginYahooJp: " + clientId + " : " + scopes);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new YahooJapanLoginDialog(activity, clientId, scopes, callback).show();
			}
		});
	}

	/**
	 * Must be called from the host Activity's onActivityResult. It acts only on REQUEST_CODE.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		WmLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);

		synchronized (WmOAuth.class) {
			if (REQUEST_CODE == requestCode) {
				// No login is waiting, for example when a result arrives after the worker has
				// already cleared the lock, so the result is dropped.
				if (loginLock == null) {
					WmLog.d(TAG, "loginLock is null");
					return;
				}

				// resultCode is mapped to a WmError. Auth data is read only on success, from the
				// HashMap extra stored under AuthData.
				WmError result = WmError.getResult(DOMAIN, resultCode);
				loginLock.setData(RESULT_KEY, result);

				if (result.isSuccess()) {
					HashMap authMap = (HashMap) data.getSerializableExtra(AUTH_DATA_KEY);
					WmAuthData authData = WmAuthData.createAuthData(authMap);
					loginLock.setData(AUTH_DATA_KEY, authData);
				}

				// Unlocking wakes the worker blocked in startLoginActivity, which then reads the
				// values set above. On failure, no auth data is stored.
				loginLock.unlock();
			}
		}
	}

	private static final String TAG = "WmOAuth";

	/**
	 * PORTRAIT maps to SCREEN_ORIENTATION_PORTRAIT and LANDSCAPE to SENSOR_LANDSCAPE, which allows
	 * either landscape direction. Null or any other value gives UNSPECIFIED.
	 */
	public static int getActivityOrientation(WmOAuthDisplayOrientation orientation) {
		int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (orientation == WmOAuthDisplayOrientation.WM_OAUTH_DISPLAY_ORIENTATION_PORTRAIT) {
			activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (orientation == WmOAuthDisplayOrientation.WM_OAUTH_DISPLAY_ORIENTATION_LANDSCAPE) {
			activityOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}

		WmLog.d(TAG, "getActivityOrientation: " + activityOrientation);
		return activityOrientation;
	}

	private static void startLoginActivity(final Activity activity, final Bundle extras,
										   final WmOAuthLoginCallback callback) {
		WmLog.d(TAG, "startLoginActivity: " + extras);

		// Moves to the UI thread and then to a pool thread, because this login waits by blocking.
		// Blocking the UI thread would stop onActivityResult from ever being delivered to unlock
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ThreadPoolManager.run(new Runnable() {
					@Override
					public void run() {
						// The new lock is created outside the synchronized block; only publishing
						// it needs the class lock.
						MutexLock newLock = MutexLock.createLock();
						synchronized (WmOAuth.class) {
							// A login that is still waiting is released with WM_ERR_UNKNOWN and no auth
							// data, so its callback still fires before this login replaces it.
							if (loginLock != null && loginLock.isLock()) {
								WmLog.w(TAG, "release previous lock");
								loginLock.setData(RESULT_KEY, WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_UNKNOWN));
								loginLock.unlock();
							}

							// From here on, onActivityResult writes into this login's lock.
							loginLock = newLock;
						}

						Intent intent = new Intent(activity, com.valdaria.weme.oauth.LoginActivity.class);
						intent.putExtras(extras);

						activity.startActivityForResult(intent, WmOAuth.REQUEST_CODE);
						// Blocks this worker thread until onActivityResult unlocks it
						newLock.lock();

						// Both values are read from this login's own lock, so a later login that
						// replaces loginLock cannot mix its result into this one.
						final WmError result = (WmError) newLock.getData(RESULT_KEY);
						final WmAuthData authData = (WmAuthData) newLock.getData(AUTH_DATA_KEY);

						synchronized (WmOAuth.class) {
							// a later login may already wait under its own lock
							if (loginLock == newLock) {
								loginLock = null;
							}
						}

						WmLog.d(TAG, "loginWeme> receive result: " + result);
						// The callback runs on the UI thread whether the login succeeded, failed
						// or was superseded.
						UiThreadManager.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onLogin(result, authData);
							}
						});
					}
				});
			}
		});
	}
}
