/*
 * Shows a native alert built from the query parameters message, numOfButtons and button1..buttonN,
 * and answers with the zero-based index of the button the user picked. With one button it shows
 * the message with a positive button, and with two it adds a negative button. With three or more,
 * the message becomes the title above a single-choice list. Each click listener stores its index
 * in a shared MutexLock and then unlocks it; after showing the dialog, the handler calls lock()
 * and returns that stored index as the response string.
 */
package com.valdaria.weme.web.protocol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.ui.DialogManager;
import com.valdaria.weme.util.MutexLock;

public class AlertHandler extends WebAppProtocolHandler {

    private static final String TAG = "AlertHandler";

    @Override
    protected ResponseData handleInternal(WebView webView, Uri uri) {
        String message = uri.getQueryParameter("message");
        // A missing or non-numeric value makes parseInt throw; the base class handle catches the
        // exception and answers with an invalid-parameter result.
        int numOfButtons = Integer.parseInt(uri.getQueryParameter("numOfButtons"));
        if (numOfButtons < 1) {
            // a dialog with no button could never be closed
            throw new IllegalArgumentException("numOfButtons must be at least 1");
        }

        WmLog.d(TAG, "message: " + message);
        WmLog.d(TAG, "numOfButtons: " + numOfButtons);

        String[] buttonName = new String[numOfButtons];

        // Query names are one-based while the array is zero-based, so button1 fills buttonName[0];
        // a missing buttonN leaves a null label.
        for (int i = 1; i <= numOfButtons; i++) {
            buttonName[i - 1] = uri.getQueryParameter("button" + i);
            WmLog.d(TAG, "buttonName: " + buttonName[i - 1]);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        // It must be final so the anonymous listeners can capture it, and it carries the chosen
        // index from the click callback back to this method.
        final MutexLock lock = MutexLock.createLock();


        if (numOfButtons == 1) {
            builder.setMessage(message);
            builder.setPositiveButton(buttonName[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WmLog.d(TAG, "onClick: " + which);
                    lock.setData("SELECTED_BUTTON_INDEX", "0");
                    lock.unlock();
                    dialog.dismiss();
                }

            });
        } else if (numOfButtons == 2) {
            builder.setMessage(message);
            builder.setPositiveButton(buttonName[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WmLog.d(TAG, "onClick: " + which);
                    lock.setData("SELECTED_BUTTON_INDEX", "0");
                    lock.unlock();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(buttonName[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WmLog.d(TAG, "onClick: " + which);
                    lock.setData("SELECTED_BUTTON_INDEX", "1");
                    lock.unlock();
                    dialog.dismiss();
                }
            });

        } else if (numOfButtons >= 3) {
            builder.setTitle(message);
            // The -1 means no item is preselected, and which is the tapped item's list position,
            // so with buttons A, B, C tapping C stores "2".
            builder.setSingleChoiceItems(buttonName, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WmLog.d(TAG, "onClick: " + which);
                    lock.setData("SELECTED_BUTTON_INDEX", Integer.toString(which));
                    lock.unlock();
                    dialog.dismiss();
                }
            });
        }

        // The Back key and outside taps cannot close the dialog, so it ends through a button or
        // list click, and each of those stores an index before unlocking.
        builder.setCancelable(false);

        DialogManager.showAlertDialog(builder);

        // The index is read only after this call returns, pairing with the unlock() in whichever
        // listener ran.
        lock.lock();
        String selectedButtonIndex = (String) lock.getData("SELECTED_BUTTON_INDEX");
        return new ResponseData(WmError.getSuccessResult(DOMAIN), selectedButtonIndex);
    }

}
