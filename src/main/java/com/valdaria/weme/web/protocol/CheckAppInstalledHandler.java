/*
 * Checks each of urlScheme1..urlSchemeN through AppUtil.isInstalled and answers with a bracketed,
 * comma-separated list of booleans in the same order, such as "[true,false]" for two schemes.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class CheckAppInstalledHandler extends WebAppProtocolHandler {

    @Override
    protected ResponseData handleInternal(WebView webView, Uri uri) {
        int numOfApps = Integer.parseInt(uri.getQueryParameter("numOfApps"));

        StringBuilder sb = new StringBuilder();
        sb.append("[");

        // A count of zero or below skips the loop and yields "[]"; the base handler appends this
        // string unquoted, so it reaches the callback as an array literal.
        for (int i = 0; i < numOfApps; i++) {
            String urlScheme = uri.getQueryParameter("urlScheme" + (i + 1));
            boolean isInstalled = AppUtil.isInstalled(webView.getContext(), urlScheme);
            if (i > 0) {
                sb.append(",");
            }
            sb.append(Boolean.toString(isInstalled));
        }
        sb.append("]");
        return new ResponseData(WmError.getSuccessResult(DOMAIN), sb.toString());
    }

}
