/*
 * A one-shot gate that is created locked: threads calling lock() wait on the monitor until
 * unlock() clears the flag and wakes them, or until their timeout ends. Once unlocked it never
 * locks again, and later lock() calls return at once. The data map is guarded by the same monitor,
 * so a thread can store results with setData before calling unlock for the waiters to read.
 */
package com.valdaria.weme.util;

import com.valdaria.weme.WmLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lock for multi-threading control
 * 
 */
public class MutexLock {

	/**
	 * Shared across instances so each lock gets a distinct number in its tag.
	 */
	private static final AtomicInteger LOCK_ID = new AtomicInteger();
	
	private final String TAG;
	private final Object lock;
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	private boolean lockFlag;

	private MutexLock(Object mutex) {
		TAG = "MutexLock#" + LOCK_ID.getAndIncrement();
		lock = mutex;
		lockFlag = true; //locked
	}
	
	public static MutexLock createLock() {
		// A fresh empty array serves as a monitor object private to this lock.
		return new MutexLock(new Object[0]);
	}
	
	public static MutexLock createLock(Object mutex) {
		return new MutexLock(mutex);
	}

	public void lock() {
		// Long.MAX_VALUE in effect waits until unlock is called.
		lock(Long.MAX_VALUE);
	}

	public void lock(long millis) {
		
		WmLog.d(TAG, "lock IN: " + millis);
		
		synchronized (lock) {
			
			if (lockFlag) {
				try {
					// wait releases the monitor so unlock can enter; it returns on notify, on
					// timeout or on interrupt, and the caller cannot tell which. A value of 0 also
					// waits without limit.
					lock.wait(millis);
					
				} catch (InterruptedException e) {
					WmLog.e(TAG, e.toString(), e);
				}
				
			} else {
				WmLog.w(TAG, "Lock is aleardy unlocked");
			}
		}
		
		WmLog.d(TAG, "lock OUT: " + millis);
	}

	public void unlock() {
		
		WmLog.d(TAG, "unlock IN");
		
		synchronized (lock) {
			
			if (lockFlag) {
				// The flag is cleared before notifyAll so woken threads and later lock calls see
				// the unlocked state.
				lockFlag = false;
				lock.notifyAll();
				
			} else {
				WmLog.w(TAG, "Lock is aleardy unlocked");
			}
		}
		
		WmLog.d(TAG, "unlock OUT");
	}
	
	public boolean isLock() {
		
		synchronized (lock) {
			return lockFlag;
		}
	}
	
	public void setData(String key, Object value) {
		WmLog.d(TAG, "setData: " + key + " = " + value);
		
		synchronized (lock) {
			dataMap.put(key, value);
		}
	}
	
	public Object getData(String key) {
		synchronized (lock) {
			Object value = dataMap.get(key);
			WmLog.d(TAG, "getData: " + key + " = " + value);
			
			return value;
		}
	}
}
