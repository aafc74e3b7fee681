/*
 * Tries to open the app for urlScheme and, when that fails, falls back to opening marketUrl
 * through AppUtil.launchViewer. An empty scheme, or a failed launch with no market URL, gets an
 * invalid-parameter result; every other case reports success.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class LaunchAppHandler extends WebAppProtocolHandler {

    @Override
    protected ResponseData handleInternal(WebView webView, final Uri uri) {
        final String urlScheme = uri.getQueryParameter("urlScheme");
        final String marketUrl = uri.getQueryParameter("marketUrl");
        uri.getQueryParameter("requesterUri");

        if (TextUtils.isEmpty(urlScheme)) {
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
        }

        // When launchApp returns true the handler goes straight to success; when it returns false,
        // the market fallback is tried.
        if (!AppUtil.launchApp(webView.getContext(), urlScheme)) {
            if (!TextUtils.isEmpty(marketUrl)) {
                AppUtil.launchViewer(webView.getContext(), marketUrl);
            } else {
                return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
            }
        }
        return new ResponseData(WmError.getSuccessResult(DOMAIN));
    }

}
