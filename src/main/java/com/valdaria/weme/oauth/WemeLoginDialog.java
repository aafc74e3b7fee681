/*
 * Runs a browser login against a configured auth server inside a dialog and reports the outcome
 * through the login callback. The constructor attaches a container to the inherited web view.
 * onCreate starts the signup-info cookie helper and loads the authorization URL. The container
 * then watches navigations for the redirect URI: a redirect whose fragment carries the expected
 * state yields auth data, and any other redirect becomes an error result. Dismissal stops the
 * cookie helper again.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.auth.weme.WemeAuthService;
import com.valdaria.weme.util.StringUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.util.LinkedHashMap;
import java.util.Map;

public class WemeLoginDialog extends LoginDialog {
    private static final String TAG = "WemeLoginDialog";
    private final String clientId;
    private final String clientSecret;
    private final String wemeAuthServerUrl;

    public WemeLoginDialog(Activity activity, String wemeAuthServerUrl, String clientId, String clientSecret, WmOAuth.WmOAuthLoginCallback callback) {
        super(activity, callback);
        WmLog.d(TAG, "WemeLoginDialog");
        setOwnerActivity(activity);
        this.wemeAuthServerUrl = wemeAuthServerUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // No reference is kept here. It is built in the constructor, before onCreate loads the
        // first URL.
        new OAuthWebViewContainer(activity, webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WmLog.d(TAG, "onCreate");
        // Cookies are written before the authorization URL loads, so the first page request can
        // carry them. handleDismiss reverses this with stop.
        WemeSignupInfoManager.start(activity);
        requestAccessToken();
    }

    @Override
    protected void handleDismiss(DialogInterface dialog) {
        WemeSignupInfoManager.stop(activity);
    }

    private void requestAccessToken() {
        // LinkedHashMap keeps insertion order, so the query parameters appear in the order they
        // are put. The state value sent here is compared against the redirect later.
        Map<String, String> params = new LinkedHashMap<String,String>();
        params.put("client_id", clientId);
        params.put("uuid", WmSystem.generateUUID(activity));
        params.put("redirect_uri", WemeAuthService.getRedirectUri());
        params.put("state", WemeAuthService.getState());
        params.put("oscode", WemeAuthService.getOSCode());
        params.put("osversion", WmSystem.getOSVersion());
        String requestUrl = StringUtil.makeRequestUrl(wemeAuthServerUrl, params);
        WmLog.d(TAG, "requestAccessToken: " + requestUrl);
        webView.loadUrl(requestUrl);
    }

    private class OAuthWebViewContainer extends WebViewContainer {

        public OAuthWebViewContainer(Activity activity, WebView webView) {
            super(activity, webView);
        }

        @Override
        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
            WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);

            // Only URLs that begin with the redirect URI are intercepted. All other URLs fall
            // through to the base container.
            if(url.startsWith(WemeAuthService.getRedirectUri())) {

                Uri redirectUri = Uri.parse(url);
                WmLog.d(TAG, "redirect uri: " + redirectUri);
                // The result arrives after '#', for example
                // "...#access_token=abc&expires_in=3600&state=xyz", and is parsed like a query
                // string.
                String responseFragment = redirectUri.getFragment();
                WmLog.d(TAG, "responseFragment: " + responseFragment);

                Map<String,String> responseParams = StringUtil.parseQueryString(responseFragment);
                String state = responseParams.get("state");
                WmLog.d(TAG, "state: " + state);

                // The comparison ignores case. A redirect without a state gives null here,
                // equalsIgnoreCase returns false, and the error branch runs.
                if(WemeAuthService.getState().equalsIgnoreCase(state)) {
                    // processing Success
                    String accessToken = responseParams.get("access_token");
                    String expiresIn = responseParams.get("expires_in");
                    String memberNumber = responseParams.get("member_number");

                    WmAuthData authData = WmAuthData.createWemeAuthData(clientId, clientSecret, WmSystem.generateUUID(activity), accessToken, expiresIn, memberNumber);

                    // In both branches the dialog is dismissed before the callback runs.
                    dismiss();
                    callback.onLogin(WmError.getSuccessResult("OAuthLoginView"), authData);
                }
                else {
                    // processing Error

                    // parse
                    int errorNo = WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE;
                    // If error_no is absent or not an integer, parseInt throws and the default
                    // code stays. For example, "error_no=1001" gives 1001, while "error_no=abc"
                    // keeps WM_ERR_INVALID_SERVER_RESPONSE.
                    String errorNoStr = responseParams.get("error_no");
                    try {
                        errorNo = Integer.parseInt(errorNoStr);
                    }
                    catch (Exception e) {
                    }
                    String errorMsg = responseParams.get("error_msg");

                    dismiss();
                    callback.onLogin(WmError.getResult("OAuthLoginView", errorNo, errorMsg), null);
                }
                // Returning true keeps the web view from loading the redirect URL itself.
                return true;
            }
            else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

}
