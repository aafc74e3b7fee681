/*
 * Hands the url query parameter to AppUtil.launchViewer using the WebView's context, and answers
 * with success whatever the url holds.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class OpenBrowserHandler extends WebAppProtocolHandler {

    @Override
    protected ResponseData handleInternal(WebView webView, final Uri uri) {
        String url = uri.getQueryParameter("url");
        AppUtil.launchViewer(webView.getContext(), url);

        return new ResponseData(WmError.getSuccessResult(DOMAIN));
    }

}
