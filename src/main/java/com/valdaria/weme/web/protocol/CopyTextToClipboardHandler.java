/*
 * Copies the text query parameter to the device clipboard through DeviceUtil, passing the same
 * string as both of its last two arguments, and always reports success.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.DeviceUtil;

public class CopyTextToClipboardHandler extends WebAppProtocolHandler {

    @Override
    protected ResponseData handleInternal(WebView webView, final Uri uri) {
        String text = uri.getQueryParameter("text");
        DeviceUtil.setClipboardText(webView.getContext(), text, text);

        return new ResponseData(WmError.getSuccessResult(DOMAIN));
    }
}
