/*
 * Posts tasks to the main looper through one shared Handler, so they run on the UI thread in
 * posting order and never inline, even when called from that thread.
 */
package com.valdaria.weme.common;

import android.os.Handler;
import android.os.Looper;

import com.valdaria.weme.WmLog;

import junit.framework.AssertionFailedError;

/**
 * @hide
 */
public final class UiThreadManager {
	private static final String TAG = "UiThreadManager";

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void runOnUiThread(final Runnable runnable) {
		handler.post(new Runnable() {

			public void run() {
				try {
					runnable.run();
				} catch (AssertionFailedError e) {
					throw e;
				} catch (OutOfMemoryError e) {
					WmLog.e(TAG, "OutOfMemoryError", e);
				} catch (Throwable t) {
					WmLog.e(TAG, t.toString(), t);
				}
			}
		});
	}

	private UiThreadManager() {
	} // This class cannot be initialized.
}
