/*
 * Drives a Naver authorization-code login inside the dialog's WebView and turns it into
 * WmAuthData. requestLogin loads the authorize page with a random state, and the WebView container
 * intercepts the redirect, checks the state and extracts the code. requestAccessCodeWithCode posts
 * the code to the token server on a pool thread. If all three token fields arrive, loadUserId
 * fetches the user's enc_id with the access token. Failures end through handleError or a direct
 * dismiss and callback, and success dismisses and reports on the UI thread.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth.WmOAuthLoginCallback;
import com.valdaria.weme.auth.naver.NaverAuthService;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.HttpManager.HttpResponseData;
import com.valdaria.weme.common.HttpManager.HttpResponseType;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.serverInfo.WmOAuthServerInfo;
import com.valdaria.weme.serverInfo.WmOAuthServerInfo.WmOauthProviderInfo;
import com.valdaria.weme.util.JSONUtil;
import com.valdaria.weme.util.XMLUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class NaverLoginDialog extends LoginDialog {

    private static final String TAG = NaverLoginDialog.class.getSimpleName();

    /**
     * Fallback base for the authorize page when the server info for the current zone has no Naver
     * entry.
     */
    private final static String OAUTH_URL = "https://nid.naver.com/oauth2.0/";

    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;

    /**
     * Random value, one per dialog, sent with the authorize request and required back, compared
     * case-insensitively, in the redirect.
     */
    private final String state;

    public NaverLoginDialog(Activity activity,
            String clientId, String clientSecret, String redirectUri,
            WmOAuthLoginCallback callback) {
        super(activity, callback);

        WmLog.d(TAG, "NaverLoginDialog");

        setOwnerActivity(activity);

        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.state = generateState();
        this.clientSecret = clientSecret;

        // The instance is not stored. Its shouldOverrideUrlLoading override below handles
        // navigations to redirectUri.
        new OAuthWebViewContainer(activity, webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WmLog.d(TAG, "onCreate");

        // Login starts after the base onCreate has set the content view.
        requestLogin();
    }

    private void requestLogin() {
        WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();

        WmOauthProviderInfo naverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone).getNaver();
        // Uses the zone-specific authorize URL when configured, otherwise OAUTH_URL + "authorize".
        String baseUrl = (naverInfo == null) ? OAUTH_URL + "authorize" : naverInfo.getAuthorize_URL();

        // Values are appended as given, with no URL encoding, so clientId and redirectUri must
        // already be URL-safe. state is made of base-32 digits and letters only.
        String url = baseUrl
                + "?client_id=" + clientId
                + "&redirect_uri=" + redirectUri
                + "&response_type=code"
                + "&state=" + state;

        webView.loadUrl(url);
    }

    private String generateState() {
        SecureRandom random = new SecureRandom();

        // 130 random bits printed in base 32, giving up to 26 characters of 0-9 and a-v, fewer
        // when the leading bits are zero.
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Runs on a pool thread. The three token values come from requestAccessCodeWithCode, with
     * expires_in already an absolute time in milliseconds.
     */
    private void loadUserId(String accessToken, String refresh_token, String expires_in) {
        final String authToken = accessToken;
        final String refreshToken = refresh_token;
        final String expiresIn = expires_in;

        ThreadPoolManager.run(new Runnable() {

            @Override
            public void run() {
                String baseUrl = null;
                WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
                WmOauthProviderInfo naverInfo = WmOAuthServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone).getNaver();

                // Uses the zone-specific user info URL when configured, otherwise the fixed
                // getHashId_v2.xml endpoint.
                baseUrl = (naverInfo == null) ? "https://apis.naver.com/nidlogin/nid/getHashId_v2.xml" : naverInfo.getUser_info_URL();

                String requestUrl = baseUrl + "?mode=uesrInfo";

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + authToken);
                HttpResponseData responseData = HttpManager.requestGET(getContext(), requestUrl, headers, HttpResponseType.STRING);
                WmLog.v(TAG, "naver me status code: " + responseData.getStatusCode());
                WmLog.v(TAG, "naver me content: " + responseData.getContent());

                WmError result = null;
                WmAuthData authData = null;

                if (responseData.isSuccess()) {
                    // The response is XML. Each lookup builds a fresh map from the content with
                    // XMLUtil.
                    String code = (String)XMLUtil.xmlStringToMap((String) responseData.getContent()).get("resultcode");
                    String enc_id = (String)XMLUtil.xmlStringToMap((String) responseData.getContent()).get("enc_id");

                    // "00" marks success. Any other code, including a missing one, takes the
                    // failure branch with the response's message.
                    if ("00".equalsIgnoreCase(code) ) {

                        if (enc_id != null) {
                            result = WmError.getSuccessResult(NaverLoginDialog.DOMAIN);

                            authData = WmAuthData.createNaverAuthData(clientId, clientSecret, authToken, refreshToken, expiresIn, enc_id);

                        }else {
                            // no user id in the response
                            result = WmError.getResult(NaverLoginDialog.DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);

                        }

                    }else {
                        String message = (String)XMLUtil.xmlStringToMap((String) responseData.getContent()).get("message");

                        result = WmError.getResult(NaverLoginDialog.DOMAIN,
                                WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, message);
                    }

                }else {
                    // A non-success HTTP response reports auth failure with no message.
                    result = WmError.getResult(NaverLoginDialog.DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);
                }

                final WmError result_ = result;
                final WmAuthData authData_ = authData;
                // Every branch ends here: dismiss, then the callback on the UI thread, with
                // authData_ null unless enc_id was found.
                UiThreadManager.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismiss();

                        callback.onLogin(result_, authData_);
                    }
                });
            }
        });
    }

    private class OAuthWebViewContainer extends WebViewContainer {

        public OAuthWebViewContainer(Activity activity, WebView containerWebView) {
            super(activity, containerWebView);
        }

        @Override
        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
            WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);

            // Only URLs starting with redirectUri are handled here, and everything else goes to
            // the base container.
            if (url.startsWith(redirectUri)) {
                Uri parsed = Uri.parse(url);
                String returnedState = parsed.getQueryParameter("state");

                // A missing state parameter gives null and counts as a mismatch, so the login ends
                // with auth failure before the code is read.
                if (!state.equalsIgnoreCase(returnedState)) {
                    dismiss();

                    callback.onLogin(WmError.getResult(NaverLoginDialog.DOMAIN,
                            WmError.WmErrorCode.WM_ERR_AUTH_FAILURE), null);

                    return true;
                }

                // Reaching this line means the state parameter matched, so the URL has a query and
                // getQuery is not null.
                String fragment = parsed.getQuery();
                WmLog.d(TAG, "fragment: " + fragment);

                Map<String, String> params = new LinkedHashMap<String, String>();
                String[] kvs = fragment.split("&");
                for (String kv : kvs) {
                    // Pairs that do not split into exactly two parts are dropped. "code=" yields
                    // one part and "a=b=c" three, so neither is stored.
                    String[] keyAndValue = kv.split("=");
                    if (keyAndValue.length == 2) {
                        params.put(keyAndValue[0], keyAndValue[1]);
                    }
                }

                String code = params.get("code");

                // An empty or absent code reports failure through handleError, which also
                // dismisses.
                if (TextUtils.isEmpty(code)) {
                    handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get naver code");

                }else {
                    requestAccessCodeWithCode(code);
                }

                // Returning true keeps the WebView from loading the redirect URL, whichever way
                // the code check went.
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Exchanges the authorization code for tokens on a pool thread, then chains to loadUserId on
     * success.
     */
    private void requestAccessCodeWithCode(String code) {
        final String code_ = code;

        ThreadPoolManager.run(new Runnable() {

            @Override
            public void run() {
                String naverTokenServerURL = NaverAuthService.getNaverAccessTokenServerUrl();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("code", code_));
                nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
                nameValuePairs.add(new BasicNameValuePair("client_secret", clientSecret));
                nameValuePairs.add(new BasicNameValuePair("redirect_uri", redirectUri));
                nameValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));

                UrlEncodedFormEntity entity;
                try {
                    // Form-encodes the five pairs as the POST body. If encoding throws, failure is
                    // reported on the UI thread and no request is sent.
                    entity = new UrlEncodedFormEntity(nameValuePairs);

                } catch (UnsupportedEncodingException e) {
                    final WmError result = WmError.getResult(NaverLoginDialog.DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);

                    UiThreadManager.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismiss();
                            callback.onLogin(result, null);
                        }
                    });

                    return;
                }

                // POST with no extra headers. The token response is parsed as JSON below, each
                // field by a fresh parse.
                HttpResponseData responseData = HttpManager.requestPOST(getContext(), naverTokenServerURL, null, entity, HttpResponseType.STRING);
                WmLog.v(TAG, "naver access token status code: " + responseData.getStatusCode());

                if (responseData.isSuccess()) {
                    String access_token = (String) JSONUtil.jsonStringToMap((String) responseData.getContent()).get("access_token");
                    String refresh_token = (String) JSONUtil.jsonStringToMap((String) responseData.getContent()).get("refresh_token");
                    String expires_in = (String) JSONUtil.jsonStringToMap((String) responseData.getContent()).get("expires_in");
                    // Turns a lifetime into an absolute expiry: "3600" becomes 3,600,000 ms added
                    // to the gate timestamp's getTime(), as a decimal string. This runs before the
                    // checks below, so later steps see only the converted value.
                    if (TextUtils.isEmpty(expires_in) == false) {
                        // convert lifetime in seconds to an absolute time in milliseconds
                        expires_in = (Long.parseLong(expires_in) * 1000 + WmCore.getInstance().getGateInfo().getTimestamp().getTime()) + "";
                    }

                    // A successful HTTP status can still carry an error field. It overrides any
                    // tokens, and its error_description becomes the message.
                    String error = (String) JSONUtil.jsonStringToMap((String) responseData.getContent()).get("error");
                    if (!TextUtils.isEmpty(error)) {
                        WmLog.v(TAG, "naver error e: " + error);
                        String errorDescription = (String) JSONUtil.jsonStringToMap((String) responseData.getContent()).get("error_description");

                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, errorDescription);
                        return;
                    }

                    // Fields are checked in the order access_token, refresh_token, expires_in, so
                    // only the first missing one is reported and handleError runs at most once.
                    boolean checkError = false;
                    if (TextUtils.isEmpty(access_token)) {
                        checkError = true;
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access_token");
                    } else if (TextUtils.isEmpty(refresh_token)) {
                        checkError = true;
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get refresh_token");
                    } else if (TextUtils.isEmpty(expires_in)) {
                        checkError = true;
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get expires_in");
                    }

                    if (!checkError) {
                        loadUserId(access_token, refresh_token, expires_in);
                    }

                } else {
                    WmError.getResult(NaverLoginDialog.DOMAIN, WmError.WmErrorCode.WM_ERR_AUTH_FAILURE);

                    // A non-success HTTP status reports a fixed message through handleError.
                    handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to auth");
                }

            }
        });

    }
}
