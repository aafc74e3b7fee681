/*
 * Opens marketUrl through AppUtil.launchViewer and reports success, or answers with an
 * invalid-parameter result without opening anything when marketUrl is null or empty.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;

public class LaunchMarketHandler extends WebAppProtocolHandler {

    @Override
    protected ResponseData handleInternal(WebView webView, final Uri uri) {
        final String marketUrl = uri.getQueryParameter("marketUrl");
        uri.getQueryParameter("requesterUri");

        // TextUtils.isEmpty treats both a missing parameter and an empty value as invalid.
        if (TextUtils.isEmpty(marketUrl)) {
            return new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
        }

        AppUtil.launchViewer(webView.getContext(), marketUrl);

        return new ResponseData(WmError.getSuccessResult(DOMAIN));

    }
}
