/*
 * Writes the message query parameter to the debug log under the tag WebAppLog, so page scripts can
 * log through the native logger, and always answers with success.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;

public class LogHandler extends WebAppProtocolHandler {

    private static final String TAG = "WebAppLog";

    @Override
    protected ResponseData handleInternal(WebView webView, final Uri uri) {
        String message = uri.getQueryParameter("message");
        WmLog.d(TAG, message);

        return new ResponseData(WmError.getSuccessResult(DOMAIN));
    }
}
