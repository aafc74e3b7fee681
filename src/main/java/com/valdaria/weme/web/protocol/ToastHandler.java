/*
 * Shows the message query parameter as a short toast by posting the work to the UI thread, and
 * returns success at once without waiting for the toast to appear.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.UiThreadManager;

public class ToastHandler extends WebAppProtocolHandler {

    @Override
    protected ResponseData handleInternal(final WebView webView, Uri uri) {
        // It must be final so the posted Runnable can capture it.
        final String toastMessage = uri.getQueryParameter("message");

        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(webView.getContext(), toastMessage, Toast.LENGTH_SHORT).show();
            }
        });

        return new ResponseData(WmError.getSuccessResult(DOMAIN));
    }

}
