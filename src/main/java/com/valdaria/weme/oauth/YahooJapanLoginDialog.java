/*
 * Performs an OpenID Connect login with Yahoo Japan inside a dialog. onCreate loads the
 * authorization URL, and the container catches the redirect and takes the authorization code from
 * its query. requestAccessCodeWithCode exchanges that code on a pool thread for tokens, then
 * loadUserId fetches the user id with the access token; results reach the callback on the UI
 * thread after dismissal. Endpoints come from the server-zone provider info, with fixed fallbacks
 * when it is absent. The nonce is created with the login URL and carried into the auth data.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.serverInfo.WmOAuthServerInfo;
import com.valdaria.weme.util.JSONUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class YahooJapanLoginDialog extends LoginDialog {
    private static final String TAG = "YahooJapanLoginDialog";

    private final List<String> scopes;
    /**
     * Written by requestLogin on the UI thread. It is read later from a pool thread in
     * requestAccessCodeWithCode.
     */
    private String nonce;
    private final String clientId;

    public YahooJapanLoginDialog(Activity activity, String clientId, List<String> scopes,
                                 WmOAuth.WmOAuthLoginCallback callback) {
        super(activity, callback);

        WmLog.d(TAG, "YahooJapanLoginDialog");

        setOwnerActivity(activity);

        this.clientId = clientId;
        this.scopes = scopes;

        new OAuthWebViewContainer(activity, webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WmLog.d(TAG, "onCreate");

        requestLogin();
    }

    private void requestLogin() {
        // server time as nonce
        nonce = String.valueOf(WmCore.getInstance().getGateInfo().getTimestamp().getTime());
        // "openid email" is always requested, and extra scopes are appended with spaces. For
        // example, ["profile","address"] gives "&scope=openid email profile address".
        String scopeStringValue = "&scope=openid email";

        if (scopes != null && scopes.size() > 0) {
            Iterator<String> ite = scopes.iterator();
            while (ite.hasNext()) {
                scopeStringValue += " " + ite.next();
            }
        }

        WmOAuthServerInfo.WmOauthProviderInfo yahooJapanInfo = getYahooJpAuthInfo();
        String authUrl;
        String redirectUrl;
        // When no provider info exists, fixed endpoints and a localhost redirect are used. The
        // token request and the container apply the same fallback redirect, so all three agree.
        if (yahooJapanInfo == null) {
            authUrl = "https://auth.login.yahoo.co.jp/yconnect/v1/authorization";
            redirectUrl = "http://localhost";
        } else {
            authUrl = yahooJapanInfo.getAuthorize_URL();
            redirectUrl = yahooJapanInfo.getRedirect_URL();
        }

        String responseType = "&response_type=code id_token";
        // Values are joined without URL encoding. redirect_uri must match the prefix tested in
        // shouldOverrideUrlLoading and the value sent in the token exchange.
        String requestUrl = authUrl + "?client_id=" + clientId + "&redirect_uri=" + redirectUrl
                + responseType + scopeStringValue + "&nonce=" + nonce;

        WmLog.v(TAG, "requestUrl: " + requestUrl);
        webView.loadUrl(requestUrl);
    }

    /**
     * Does a blocking HTTP GET, so it runs on the thread pool. Every path ends in a single
     * UI-thread dismiss and callback.
     */
    private void loadUserId(final String accessToken, final String refresh_token, final String expires_in, final String id_token, final String nonce) {
        WmLog.v(TAG, "loadUserId() = " + nonce);
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                //get userId
                WmError result;
                WmAuthData authData = null;

                WmOAuthServerInfo.WmOauthProviderInfo yahooJapanInfo = getYahooJpAuthInfo();
                String userInfoUri;
                if (yahooJapanInfo == null) {
                    userInfoUri = "https://userinfo.yahooapis.jp/yconnect/v1/attribute";
                } else {
                    userInfoUri = yahooJapanInfo.getUser_info_URL();
                }

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);

                String requestUrl = userInfoUri + "?schema=openid";
                // The access token is sent as a Bearer header, and the body is requested as a
                // string for JSON parsing.
                HttpManager.HttpResponseData response = HttpManager.requestGET(getContext(), requestUrl, headers, HttpManager.HttpResponseType.STRING);

                WmLog.v(TAG, "User Info: yahoo japan status code: " + response.getStatusCode());
                WmLog.v(TAG, "User Info: yahoo japan content: " + response.getContent());

                if (response.isSuccess()) {
                    // HTTP failure maps to WM_ERR_AUTH_FAILURE. A successful response without
                    // user_id maps to WM_ERR_INVALID_SERVER_RESPONSE with no auth data.
                    String userId = (String) JSONUtil.jsonStringToMap((String) response.getContent()).get("user_id");
                    WmLog.v(TAG, "yahoo japan id: " + userId);

                    if (userId != null) {
                        result = WmError.getSuccessResult("OAuthLoginView");
                        // create auth data object
                        authData = WmAuthData.createYahooJPAuthData(accessToken, userId, clientId, expires_in, refresh_token, id_token, nonce);
                    } else {
                        result = WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);
                    }
                } else {
                    result = WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
                }
                final WmError finalResult = result;
                final WmAuthData finalAuthData = authData;

                // This runs on a pool thread, so dismissal and the callback are posted to the UI
                // thread.
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismiss dialog
                        dismiss();
                        callback.onLogin(finalResult, finalAuthData);
                    }
                });
            }
        });
    }

    private void requestAccessCodeWithCode(final String code) {
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                WmOAuthServerInfo.WmOauthProviderInfo yahooJapanInfo = getYahooJpAuthInfo();
                String accessTokenUri;
                String redirectUrl;
                if (yahooJapanInfo == null) {
                    accessTokenUri = "https://auth.login.yahoo.co.jp/yconnect/v1/token";
                    redirectUrl = "http://localhost";
                } else {
                    accessTokenUri = yahooJapanInfo.getAccess_token_URL();
                    redirectUrl = yahooJapanInfo.getRedirect_URL();
                }

                // Form body for the authorization_code grant. redirect_uri must equal the one used
                // in the authorization request.
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("code", code));
                params.add(new BasicNameValuePair("client_id", clientId));
                params.add(new BasicNameValuePair("redirect_uri", redirectUrl));
                params.add(new BasicNameValuePair("grant_type", "authorization_code"));

                UrlEncodedFormEntity entity;
                try {
                    entity = new UrlEncodedFormEntity(params);
                } catch(UnsupportedEncodingException e) {
                    final WmError err = WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss dialog
                            dismiss();
                            callback.onLogin(err, null);
                        }
                    });
                    return;
                }

                // No extra headers are sent; the form entity carries all parameters.
                HttpManager.HttpResponseData response = HttpManager.requestPOST(getContext(), accessTokenUri, null, entity, HttpManager.HttpResponseType.STRING);

                WmLog.v(TAG, "yahoo japan access token status code: " + response.getStatusCode());

                if (response.isSuccess()) {
                    String accessToken = (String) JSONUtil.jsonStringToMap((String) response.getContent()).get("access_token");
                    String refreshToken = (String) JSONUtil.jsonStringToMap((String) response.getContent()).get("refresh_token");
                    String id_token = (String) JSONUtil.jsonStringToMap((String) response.getContent()).get("id_token");
                    String expires_in = (String) JSONUtil.jsonStringToMap((String) response.getContent()).get("expires_in");
                    if(!TextUtils.isEmpty(expires_in)) {
                        // Seconds are converted into an absolute expiry in milliseconds from gate
                        // time. For example, "3600" at a gate time of 1000000 ms gives 3600000 +
                        // 1000000 = 4600000.
                        long expire = Long.parseLong(expires_in) * 1000L;
                        expire += WmCore.getInstance().getGateInfo().getTimestamp().getTime();
                        expires_in = "" + expire;
                    }

                    // The fields are checked in this order, and only the first missing one is
                    // reported.
                    if (TextUtils.isEmpty(accessToken)) {
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access_token");
                    } else if (TextUtils.isEmpty(refreshToken)) {
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get refresh_token");
                    } else if (TextUtils.isEmpty(expires_in)) {
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get expires_in");
                    } else if (TextUtils.isEmpty(id_token)) {
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get id_token");
                    } else {
                        // Passes the nonce field as it stands when the token response arrives.
                        loadUserId(accessToken, refreshToken, expires_in, id_token, nonce);
                    }
                } else {
                    WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
                    handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to auth");
                }
            }
        });
    }

    /**
     * The lookup is repeated on every call for the current server zone. A null result from
     * getYahooJP makes each caller use its fallbacks.
     */
    private static final WmOAuthServerInfo.WmOauthProviderInfo getYahooJpAuthInfo() {
        WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
        WmOAuthServerInfo serverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);
        return serverInfo.getYahooJP();
    }

    private class OAuthWebViewContainer extends WebViewContainer {
        /**
         * Set on the first intercepted redirect and never reset, so later redirects through this
         * container are swallowed without processing.
         */
        private boolean loadingProcess = false;

        public OAuthWebViewContainer(Activity activity, WebView webView) {
            super(activity, webView);
        }

        @Override
        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
            WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);
            WmOAuthServerInfo.WmOauthProviderInfo yahooJapanInfo = getYahooJpAuthInfo();
            String redirectUrl;
            if (yahooJapanInfo == null) {
                redirectUrl = "http://localhost";
            } else {
                redirectUrl = yahooJapanInfo.getRedirect_URL();
            }
            // This is a prefix match, so a redirect URL carrying a query string still matches.
            if (url.startsWith(redirectUrl)) {
                //prevent too fast to click process
                if (loadingProcess == true)
                    return true;
                loadingProcess = true;

                Uri data = Uri.parse(url);
                // Errors arrive as query parameters. An error_reason of "user_denied", in any
                // case, maps to WM_ERR_USER_CANCELED; any other error maps to WM_ERR_AUTH_FAILURE.
                String error = data.getQueryParameter("error");
                String errorReason = data.getQueryParameter("error_reason");

                //failure authorization process
                if (!TextUtils.isEmpty(error)) {

                    dismiss();
                    if ("user_denied".equalsIgnoreCase(errorReason)) {
                        // user refused to authorization
                        callback.onLogin(WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_USER_CANCELED), null);
                    } else {
                        // failure case
                        callback.onLogin(WmError.getResult("OAuthLoginView", WmError.WmErrorCode.WM_ERR_AUTH_FAILURE), null);
                    }

                    return true;
                }

                // success authorization process.
                String fragment = data.getQuery();
                WmLog.d(TAG, "fragment: " + fragment);
                Map<String, String> responseParams = new LinkedHashMap<String, String>();
                // The query is split by hand, so values are not URL-decoded. Only pairs with
                // exactly one '=' are kept: "code=abc&state" keeps only code, and "code=a=b" is
                // dropped.
                String[] parts = fragment.split("&");
                for (String part : parts) {
                    String[] value = part.split("=");
                    if (value.length == 2) {
                        responseParams.put(value[0], value[1]);
                    }
                }

                final String yahooJapanCode = responseParams.get("code");
                WmLog.d(TAG, "code: " + yahooJapanCode);

                if (TextUtils.isEmpty(yahooJapanCode)) {
                    // code is missing.
                    handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get yahoo japan code");
                } else {
                    requestAccessCodeWithCode(yahooJapanCode);
                }

                // Every intercepted redirect returns true, so the web view never loads the
                // redirect target itself.
                return true;

            }
            // Navigations outside the redirect URL are handled by the base container.
            return super.shouldOverrideUrlLoading(view, url);

        }
    }
}
