package com.valdaria.weme.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.UiThreadManager;

import java.util.concurrent.CountDownLatch;

public final class DialogUtil {
	
	private static final String TAG = "DialogUtil";
	
	private DialogUtil() { }
	
	/**
	 * show AlertDialog, and then it block caller thread 
	 * @param builder builder of the dialog to show
	 */
	public static void showAlertDialog(final AlertDialog.Builder builder) {
		
		// The latch of count 1 is released in onDismiss, so the caller waits until the dialog is
		// dismissed. Do not call this on the UI thread, because the dialog can only be shown and
		// dismissed there.
		final CountDownLatch signal = new CountDownLatch(1);
		
		UiThreadManager.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Dialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// stop to block caller
						signal.countDown();
					}
				});
				
				dialog.show();
			}
		});
		
		
		// block caller thread
		try {
			// On interrupt the method returns even though the dialog may still be showing.
			signal.await();
		} catch (InterruptedException e) {
			WmLog.e(TAG, e.toString(), e);
		}
	}
}
