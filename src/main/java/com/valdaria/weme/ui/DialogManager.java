/*
 * Tracks one progress dialog and one alert dialog for the whole app in static state guarded by a
 * single lock. Callers may be on any thread: the UI work is posted with
 * UiThreadManager.runOnUiThread, and the runnable takes the lock again there. Nested progress
 * requests are counted, so the progress dialog stays up until closes catch up with shows.
 * closeAllProgressDialog raises a flag that makes shows still queued behind it skip themselves.
 * The OK and OK/Cancel alert helpers close every open dialog first, and a progress dialog is never
 * shown over a visible alert.
 */
package com.valdaria.weme.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DialogManager {

	private static final String TAG = "DialogManager";

	/**
	 * Monitor for all static dialog state. It is taken on the caller thread and again inside the
	 * posted UI runnables.
	 */
	private static final Object lock = new Object[0];

	/**
	 * Fallback for null button listeners; it only dismisses the dialog.
	 */
	private static final DialogInterface.OnClickListener dummyListener = new DummyListener();

	/**
	 * A new instance is made only when this is null or no longer showing; closeAllProgressDialog
	 * resets it to null.
	 */
	private static ProgressDialog mProgressDialog = null;

	/**
	 * Last alert shown; progress shows are suppressed while it is showing.
	 */
	private static AlertDialog mAlertDialog = null;
	
	// 프로그래스 다이얼로그 timer
	private static Timer progressTimer = null;
	
	// 프로그래스 다이얼로그 타이머 종료 시간 (5초)
	private static final long PROGRESS_TIMER_DELAY_TIME = 5*1000;

	/**
	 * Count of progress shows not yet matched by a close; closeAllProgressDialog resets it to 0.
	 * Example: two shows make it 2, the first closeProgressDialog drops it to 1, and the second
	 * removes the dialog.
	 */
	private static int progressDialogCount = 0;
	
	/**
	 * Set by closeAllProgressDialog and cleared when a show is requested. A show runnable that
	 * finds it set clears it and does nothing, so a close that lands between a show's request and
	 * its UI execution wins.
	 */
	private static boolean allProgressDialogCloseRequest = false;

	private DialogManager() {

	}

	/**
	 * Progress dialogs are removed at once on the calling thread, while the alert close is only
	 * posted to the UI thread.
	 */
	public static void closeDialog() {
		closeAllProgressDialog();
		closeAlertDialog();
	}

	public static void closeProgressDialog() {
		UiThreadManager.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (lock) {
					WmLog.v(TAG,"closeProgressDialog() START: " + progressDialogCount);
					// At a count of 2 or more only the count drops; at 1 or 0 the dialog itself is
					// removed.
					if (progressDialogCount>1) {
						progressDialogCount--;
					}else {
						// Shows queued before this close have run already; later ones still show.
						boolean closeRequest = allProgressDialogCloseRequest;
						// closeAllProgressDialog forces the flag to true, and the saved value is
						// written back so that finishing the last nested show does not make the
						// next requested show skip itself.
						closeAllProgressDialog();
						allProgressDialogCloseRequest = closeRequest;
					}
					WmLog.v(TAG,"closeProgressDialog() END: " + progressDialogCount);
				}
			}
		});
	}

	/**
	 * Runs directly on the calling thread rather than being posted. Dismiss failures are
	 * swallowed, and the fields are reset regardless.
	 */
	public static void closeAllProgressDialog() {
		synchronized (lock) {
			// Raised first so that show runnables already queued skip themselves.
			allProgressDialogCloseRequest = true;
			WmLog.v(TAG,"closeAllProgressDialog() START: " + progressDialogCount);
			if (mProgressDialog != null && mProgressDialog.isShowing()){
				WmLog.v(TAG,"closeAllProgressDialog() : close progress dialog");
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					// ignore
				}
			} 
			mProgressDialog = null;
			progressDialogCount = 0;
			
			// Also stops a pending timer so it cannot act on a later dialog.
			if(progressTimer!=null){
				progressTimer.cancel();
				progressTimer = null;
			}
			WmLog.v(TAG,"closeAllProgressDialog() END: " + progressDialogCount);
		}
	}

	/**
	 * Posted to the UI thread, so callers such as closeDialog return before the alert is gone.
	 * mAlertDialog is cleared even when dismiss throws.
	 */
	public static void closeAlertDialog() {
		UiThreadManager.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (lock) {
					WmLog.v(TAG,"closeAlertDialog() START");
					if (mAlertDialog != null && mAlertDialog.isShowing()) {
						WmLog.v(TAG,"closeAlertDialog() : close alser dialog");
						try {					
							mAlertDialog.dismiss();
						} catch (Exception e) {
							// ignore
						}
					}
					mAlertDialog = null;
					WmLog.v(TAG,"closeAlertDialog() END");
				}
			}
		});
	}

	/**
	 * Defaults to a cancelable dialog.
	 */
	public static void showProgressDialog(final Activity activity, final String title, final String message) {
		showProgressDialog(activity, title, message, true);
	}
	
	/**
	 * Passes a zero timeout, which the full overload ignores.
	 */
	public static void showProgressDialog(final Activity activity, final String title, final String message, final boolean isCancelable) {
		showProgressDialog(activity, title, message, isCancelable, 0);
	}
	
	/**
	 * 프로그래스 다이얼로그 표시
	 * 알림 다이얼로그가 떠 있는 동안에는 새로 띄우지 않는다.
	 * timeoutSecond 값은 사용하지 않는다.
	 */
	public static void showProgressDialog(final Activity activity, final String title, final String message, final boolean isCancelable, long timeoutSecond) {
		// The flag is cleared on the caller thread under the lock before posting. Only a close
		// issued after this call can cancel this show.
		synchronized (lock) {
			allProgressDialogCloseRequest = false;
			UiThreadManager.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						WmLog.v(TAG,"showProgressDialog() START: " + progressDialogCount);
						if(allProgressDialogCloseRequest){
							allProgressDialogCloseRequest =false;
							return;
						}
						// Incremented even when an alert suppresses the dialog or activity is
						// null, so each show still needs a matching close.
						progressDialogCount++;
						
						if(mAlertDialog == null || mAlertDialog.isShowing() == false){
							if(progressTimer != null){
								progressTimer.cancel();	
							}
							
							// An already visible progress dialog is kept as is; the new title,
							// message and cancelable setting are not applied to it.
							if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
								if (activity != null) {
									mProgressDialog = new ProgressDialog(activity);
									if(title != null){
										mProgressDialog.setTitle(title);
									}
									if(message != null){
										mProgressDialog.setMessage(message);
									}
									mProgressDialog.setCancelable(isCancelable);
									try {
										mProgressDialog.show();
									} catch (Exception e) {
										// ignore
									}
								}
							} 
						}
						WmLog.v(TAG,"showProgressDialog() END: " + progressDialogCount);
					}
				}

			});
		}
	}

	/**
	 * Shows whatever the builder produces without closing other dialogs and without taking the
	 * lock; exceptions from show are swallowed.
	 */
	public static void showAlertDialog(final AlertDialog.Builder builder) {
		UiThreadManager.runOnUiThread(new Runnable() {
			public void run() {
				WmLog.v(TAG,"showAlertDialog()");
				try {
					mAlertDialog = builder.show();
				} catch (Exception e) {
				}
				WmLog.v(TAG,"showAlertDialog() END");
			}
		});

	}
	

	public static void showAlertDialogWithOkButton(Activity activity, String message, DialogInterface.OnClickListener listener) {
		showAlertDialogWithOkButton(activity, null, message, null, listener);
	}

	public static void showAlertDialogWithOkButton(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		showAlertDialogWithOkButton(activity, title, message, null, listener);
	}

	/**
	 * Closes every dialog first, then builds a non-cancelable alert with a single button. A null
	 * listener falls back to dummyListener, and a null button text to the platform OK string. With
	 * a null activity nothing is shown, but the dialogs are still closed.
	 */
	public static void showAlertDialogWithOkButton(final Activity activity, String title, String message,
			String positiveButtonText, DialogInterface.OnClickListener listener) {
		synchronized (lock) {
			WmLog.v(TAG,"showAlertDialogWithOkButton()");
			closeDialog();

			if (activity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				if (title != null) {
					builder.setTitle(title);
				}

				builder.setMessage(message);

				if (listener == null) {
					listener = DialogManager.dummyListener;
				}

				if (positiveButtonText == null) {
					positiveButtonText = ResourceUtil.getString(activity, android.R.string.ok);
				}
				builder.setPositiveButton(positiveButtonText, listener);
				builder.setCancelable(false);

				// Only show runs on the UI thread; the builder is configured on the caller thread.
				UiThreadManager.runOnUiThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							try {
								mAlertDialog = builder.show();
							} catch (Exception e) {
							}
						}
					}

				});

			}
		}
	}

	/**
	 * Overload for WebView JS dialogs: jsResultResponse is cancelled when the user backs out of
	 * the alert.
	 */
	public static void showAlertDialogWithOkCancelButton(Activity activity, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, JsResult jsResultResponse) {
		showAlertDialogWithOkCancelButton(activity, null, message, null, okListener, null, cancelListener, jsResultResponse);
	}
	
	public static void showAlertDialogWithOkCancelButton(Activity activity, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showAlertDialogWithOkCancelButton(activity, null, message, null, okListener, null, cancelListener, null);
	}

	public static void showAlertDialogWithOkCancelButton(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showAlertDialogWithOkCancelButton(activity, title, message, null, okListener, null, cancelListener, null);
	}

	public static void showAlertDialogWithOkCancelButton(Activity activity, String message,
			String positiveButtonText, DialogInterface.OnClickListener okListener, String negativeButtonText,
			DialogInterface.OnClickListener cancelListener) {
		showAlertDialogWithOkCancelButton(activity, null, message, positiveButtonText, okListener, negativeButtonText, cancelListener, null);
	}

	public static void showAlertDialogWithOkCancelButton(final Activity activity, String title, String message,
			String positiveButtonText, DialogInterface.OnClickListener okListener, String negativeButtonText,
			DialogInterface.OnClickListener cancelListener, final JsResult jsResultResponse) {
		synchronized (lock) {
			WmLog.v(TAG,"showAlertDialogWithOkCancelButton()");
			closeDialog();

			if (activity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Back-cancel is allowed only when no negative button text was given, in which
				// case the platform Cancel label is used.
				if(negativeButtonText==null){
					builder.setCancelable(true);
				}else{
					builder.setCancelable(false);
				}

				if (title != null) {
					builder.setTitle(title);
				}

				builder.setMessage(message);

				if (okListener == null) {
					okListener = DialogManager.dummyListener;
				}
				if (cancelListener == null) {
					cancelListener = DialogManager.dummyListener;
				}

				if (positiveButtonText == null) {
					positiveButtonText = ResourceUtil.getString(activity, android.R.string.ok);
				}
				if (negativeButtonText == null) {
					negativeButtonText = ResourceUtil.getString(activity, android.R.string.cancel);
				}

				builder.setPositiveButton(positiveButtonText, okListener);
				builder.setNegativeButton(negativeButtonText, cancelListener);

				// On back-cancel without a JsResult, every dialog is closed; with one, only the
				// pending JS result is cancelled.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (jsResultResponse == null) {
							closeDialog();
						} else {
							// cancel을 호출해줘야 브라우저에서 다음 로직을 진행한다.
							jsResultResponse.cancel();
						}
					}
				});


				UiThreadManager.runOnUiThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							try {
								mAlertDialog = builder.show();
							} catch (Exception e) {
							}
						}
					}

				});

			}
		}
	}
	
	

	/**
	 * progress dialog timer task
	 */
	private static class ProgressTimerTask extends TimerTask{

		@Override
		public void run() {
			synchronized (lock) {
				WmLog.d(TAG, "ProgressTimerTask.run(): " + progressDialogCount);
				progressTimer = null;
				closeAllProgressDialog();				
			}
			
		}
		
	}
	
	// 버튼 클릭 시 다이얼로그만 닫는 기본 리스너
	private static class DummyListener implements DialogInterface.OnClickListener {
		/**
		 * Only dismisses; mAlertDialog keeps referring to the dismissed dialog until
		 * closeAlertDialog or a new alert replaces it.
		 */
		public void onClick(DialogInterface dialog, int which) {
			synchronized (lock) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}

	}
}
