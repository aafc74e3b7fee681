/*
 * Runs tasks on one shared static pool and logs, rather than propagates, anything they throw
 * except JUnit assertion failures.
 */
package com.valdaria.weme.common;

import com.valdaria.weme.WmLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

/**
 * @hide
 */
public final class ThreadPoolManager {
	private static final String TAG = "ThreadPoolManager";

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;

	/**
	 * The queue is unbounded, so once five threads are busy further tasks wait in the queue
	 * instead of starting new threads; the zero keep-alive affects only threads above the core
	 * size.
	 */
	private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	public static void run(final Runnable runnable) {
		WmLog.v(TAG, "run: " + runnable);
		threadPool.execute(new Runnable() {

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

	private ThreadPoolManager() {
	} // This class cannot be initialized.
}
