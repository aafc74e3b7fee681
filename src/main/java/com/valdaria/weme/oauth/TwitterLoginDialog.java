/*
 * Runs the Twitter login as two network steps on pool threads, joined by a WebView redirect.
 * onCreate must build the scribe service before requestRequestToken, which stores the request
 * token in a field and loads the authorize URL on the UI thread. When the WebView reaches
 * callbackUrl, the container reads oauth_verifier, and requestAccessToken uses it with the stored
 * request token. Both steps therefore share service and requestToken. Failures go through
 * handleError, and success dismisses and passes the tokens and user id to the callback on the UI
 * thread.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth.WmOAuthLoginCallback;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.StringUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.util.Map;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Twitter OAuth 1.0a login through the scribe library. It gets a request token, shows the
 * authorize page, takes the verifier from the callback URL and exchanges it for an access token.
 */
public class TwitterLoginDialog extends LoginDialog {

    private static final String TAG = TwitterLoginDialog.class.getSimpleName();

    /**
     * Same Activity as the inherited field, used here to post the success callback.
     */
    private final Activity activity;

    private final String consumerKey;
    private final String consumerSecret;
    private final String callbackUrl;

    /**
     * Set in initOAuthService and read on pool threads. Both requests need it non-null, which is
     * why onCreate calls initOAuthService first.
     */
    private OAuthService service;
    /**
     * Written by requestRequestToken and read by requestAccessToken, so the verifier step uses the
     * request token from this same dialog.
     */
    private Token requestToken;

    public TwitterLoginDialog(Activity activity, String consumerKey, String consumerSecret, String callbackUrl, WmOAuthLoginCallback callback) {
        super(activity, callback);

        WmLog.d(TAG, "TwitterLoginDialog");

        setOwnerActivity(activity);

        this.activity = activity;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;

        new OAuthWebViewContainer(activity, webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WmLog.d(TAG, "onCreate");

        initOAuthService();
        requestRequestToken();
    }

    private void initOAuthService() {
        ServiceBuilder serviceBuilder = new ServiceBuilder().provider(TwitterApi.class);

        serviceBuilder.apiKey(consumerKey);
        serviceBuilder.apiSecret(consumerSecret);

        // Callback URL sent to Twitter. The container below treats any URL starting with it as the
        // end of the authorize step.
        serviceBuilder.callback(callbackUrl);

        service = serviceBuilder.build();
    }

    private void requestRequestToken() {

        ThreadPoolManager.run(new Runnable() {

            @Override
            public void run() {
                try {
                    requestToken = service.getRequestToken();

                    // An empty token ends the login, and handleError posts the dismiss and
                    // callback to the UI thread.
                    if (TextUtils.isEmpty(requestToken.getToken())) {
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get request token");
                        return;
                    }

                    // The authorize URL is built from the request token. It is posted because
                    // loadUrl must run on the UI thread.
                    final String authUrl = service.getAuthorizationUrl(requestToken);
                    WmLog.d(TAG, "authUrl: " + authUrl);

                    UiThreadManager.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl(authUrl);
                        }
                    });
                } catch (Exception e) {
                    // as in requestAccessToken, a failed request becomes a login error
                    WmLog.e(TAG, e.toString(), e);

                    handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, e.toString());
                }
            }

        });

    }

    private void requestAccessToken(final String oauthVerifier) {
        WmLog.d(TAG, "requestAccessToken: " + oauthVerifier);

        ThreadPoolManager.run(new Runnable() {

            @Override
            public void run() {
                try {
                    Verifier verifier = new Verifier(oauthVerifier);

                    Token accessToken = service.getAccessToken(requestToken, verifier);

                    // The user id is not a Token field, so it is read from the raw response parsed
                    // as a query string.
                    Map parsed = StringUtil.parseQueryString(accessToken.getRawResponse());
                    final String userId = (String) parsed.get("user_id");

                    // Token, secret and user_id must all be non-empty before auth data is built.
                    if (TextUtils.isEmpty(accessToken.getToken()) || TextUtils.isEmpty(accessToken.getSecret()) || TextUtils.isEmpty(userId)) {
                        handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, "failed to get access token");
                        return;
                    }

                    final WmAuthData authData = WmAuthData.createTwitterAuthData(consumerKey, consumerSecret, accessToken.getToken(), accessToken.getSecret(), userId);
                    // Success skips handleError because it reports a success result with auth
                    // data. It still dismisses before the callback.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismiss();
                            callback.onLogin(WmError.getSuccessResult(TwitterLoginDialog.DOMAIN), authData);
                        }
                    });

                } catch (Exception e) {
                    WmLog.e(TAG, e.toString(), e);

                    // Any exception from the exchange, parsing included, becomes auth failure with
                    // the exception text as the message.
                    handleError(WmError.WmErrorCode.WM_ERR_AUTH_FAILURE, e.toString());
                }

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

            if (url.startsWith(callbackUrl)) {

                Uri uri = Uri.parse(url);
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");

                // A callback URL without oauth_verifier is treated as a user cancel, which also
                // clears WebView cookies.
                if (TextUtils.isEmpty(oauthVerifier)) {
                    handlerUserCanceled();

                } else {
                    requestAccessToken(oauthVerifier);
                }

                // The callback URL is never loaded in the WebView.
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
