/*
 * Static logging wrapper over android.util.Log that filters output by one process-wide minimum
 * level and forwards every call to registered listeners. Each level method writes to Log only when
 * isLoggable passes, but it notifies listeners whatever the filter says. Listeners run on a new
 * thread for each log call, and that thread walks the shared list under the list's own lock, the
 * same lock that add and remove take. The level starts at ERROR, so nothing below e() reaches Log
 * until setLoggingLevel lowers it.
 */
package com.valdaria.weme;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class WmLog {
	/**
	 * These values equal the android.util.Log priority constants, so a larger number means a more
	 * severe, less verbose level.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * Minimum level that is written to Log.
	 */
	private static int loggingLevel = ERROR;
	/**
	 * Guarded by synchronizing on the list itself, both when registering and when notifying.
	 */
	private static List<WmLoggingEventListener> loggingEventListenerList = new ArrayList<WmLoggingEventListener>();

	public interface WmLoggingEventListener {
		public void onLog(int loggingLevel, String tag, String msg, Throwable tr);
	}

	private WmLog() {
		super();
	}

	// Logging level

	public static void setLoggingLevel(int loggingLevel) {
		// Only 2..7 are accepted. For example, 8 throws IllegalArgumentException and leaves the
		// current level unchanged.
		if (loggingLevel < VERBOSE || loggingLevel > ASSERT) {
			throw new IllegalArgumentException("Level: " + loggingLevel);
		}
		WmLog.loggingLevel = loggingLevel;
	}

	public static int getLoggingLevel() {
		return WmLog.loggingLevel;
	}

	private static boolean isLoggable(int level) {
		// For example, with the level at WARN (5), DEBUG (3) fails and ERROR (6) passes.
		return (level >= loggingLevel);
	}

	// Logging method

	public static void v(String tag, String msg) {
		if (isLoggable(VERBOSE))
			Log.v(tag, msg);

		// Listeners are notified even when the message was filtered out above, so they see every
		// call along with its level.
		notifyLogginEvent(VERBOSE, tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isLoggable(VERBOSE))
			Log.v(tag, msg, tr);

		notifyLogginEvent(VERBOSE, tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if (isLoggable(DEBUG))
			Log.d(tag, msg);

		notifyLogginEvent(DEBUG, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isLoggable(DEBUG))
			Log.d(tag, msg, tr);

		notifyLogginEvent(DEBUG, tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (isLoggable(INFO))
			Log.i(tag, msg);

		notifyLogginEvent(INFO, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isLoggable(INFO))
			Log.i(tag, msg, tr);

		notifyLogginEvent(INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (isLoggable(WARN))
			Log.w(tag, msg);

		notifyLogginEvent(WARN, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isLoggable(WARN))
			Log.w(tag, msg, tr);

		notifyLogginEvent(WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (isLoggable(ERROR))
			Log.e(tag, msg);

		notifyLogginEvent(ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLoggable(ERROR))
			Log.e(tag, msg, tr);

		notifyLogginEvent(ERROR, tag, msg, tr);
	}

	// Logging event listener

	private static void notifyLogginEvent(final int loggingLevel, final String tag, final String msg, final Throwable tr) {
		// A separate thread is started for each call, so listeners never run on the caller's
		// thread and may get events in a different order from the log calls.
		new Thread() {
			@Override
			public void run() {
				// Holding the lock while onLog runs stops add and remove from changing the list
				// during iteration; they wait until every listener returns.
				synchronized (loggingEventListenerList) {
					for (WmLoggingEventListener listener : loggingEventListenerList) {
						listener.onLog(loggingLevel, tag, msg, tr);
					}
				}
			}
		}.start();
	}

	public static void addLoggingEventListener(WmLoggingEventListener listener) {
		synchronized (loggingEventListenerList) {
			loggingEventListenerList.add(listener);
		}
	}

	public static void removeLoggingEventListener(WmLoggingEventListener listener) {
		synchronized (loggingEventListenerList) {
			loggingEventListenerList.remove(listener);
		}
	}
}
