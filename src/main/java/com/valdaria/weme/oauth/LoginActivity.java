/*
 * Runs one weme or third-party login from intent extras and returns its outcome as the activity
 * result. handleIntent reads the orientation and provider name, then reads that provider's extras
 * and passes them, with one shared callback, to the matching WmOAuth login method. On success the
 * callback stores the auth data in AuthService and attaches its map to the result intent. In every
 * case it sets the result code to the error code and finishes. An unrecognised provider finishes
 * at once with an invalid-parameter result.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth;
import com.valdaria.weme.WmOAuth.WmOAuthLoginCallback;
import com.valdaria.weme.auth.AuthService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Extra names read by handleIntent. Several providers share the same string, such as
     * "ClientId" for weme, Google, Naver and Yahoo Japan. This works because each launch reads
     * only the keys of the one provider it names.
     */
    public static class Keys {
        public static final String COMMON_ORIENTATION   = "Orientation";
        public static final String COMMON_AUTH_PROVIDER = "AuthProvider";
        public static final String COMMON_AUTH_DATA     = "AuthData";

        public static final String WEME_CLIENT_ID     = "ClientId";
        public static final String WEME_CLIENT_SECRET = "ClientSecret";

        public static final String FACEBOOK_APP_ID       = "AppId";
        public static final String FACEBOOK_REDIRECT_URI = "RedirectUri";
        public static final String FACEBOOK_PERMISSIONS  = "Permissions";

        public static final String TWITTER_CONSUMER_KEY    = "ConsumerKey";
        public static final String TWITTER_CONSUMER_SECRET = "ConsumerSecret";
        public static final String TWITTER_CALLBACK_URL    = "CallbackUrl";

        public static final String GOOGLE_CLIENT_ID     = "ClientId";
        public static final String GOOGLE_CLIENT_SECRET = "ClientSecret";
        public static final String GOOGLE_SCOPES        = "Scopes";

        public static final String NAVER_CLIENT_ID     = "ClientId";
        public static final String NAVER_CLIENT_SECRET = "ClientSecret";
        public static final String NAVER_REDIRECT_URI  = "RedirectUri";

        public static final String YAHOOJP_CLIENT_ID = "ClientId";
        public static final String YAHOOJP_SCOPES = "Scopes";
        public static final String YAHOOJP_REQUEST_TYPE = "requestType";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WmLog.d(TAG, "onCreate");

        // A plain transparent view is the whole content, so the visible login UI comes from what
        // the WmOAuth call opens over this activity.
        View delegateView = new View(this);
        delegateView.setBackgroundColor(Color.TRANSPARENT);

        // handleIntent can finish the activity at once for an unknown provider, and setContentView
        // still runs afterwards.
        handleIntent();

        setContentView(delegateView);
    }

    private void handleIntent() {
        Intent intent = getIntent();

        // A missing extra falls back to portrait. The value is passed to setRequestedOrientation
        // unchecked, so callers must send an ActivityInfo.SCREEN_ORIENTATION_* constant.
        int orientation = intent.getIntExtra(Keys.COMMON_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(orientation);

        String authProvider = intent.getStringExtra(Keys.COMMON_AUTH_PROVIDER);

        // One callback serves every provider branch below.
        WmOAuthLoginCallback callback = new WmOAuthLoginCallback() {

            @Override
            public void onLogin(WmError error, WmAuthData authData) {
                WmLog.d(TAG, "onLogin: " + error);
                Intent resultIntent = new Intent();
                // Auth data is read only on success. On failure it may be null, and the result
                // intent carries no extras.
                if (error.isSuccess()) {
                    AuthService.setAuthData(authData);

                    // Copied into a LinkedHashMap, which is Serializable as putExtra needs,
                    // keeping the source map's iteration order.
                    LinkedHashMap<String, String> authDataMap = new LinkedHashMap<String, String>(authData.getAuthDataMap());
                    resultIntent.putExtra(Keys.COMMON_AUTH_DATA, authDataMap);
                }

                // The result code is the error code itself, so the caller of
                // startActivityForResult decodes success or failure from resultCode and reads auth
                // data from the COMMON_AUTH_DATA extra.
                setResult(error.getCode(), resultIntent);
                finish();
            }
        };

        // Provider names match case-insensitively, so "Facebook" and "NAVER" both match. A missing
        // provider extra is null, matches no branch and ends in the final else.
        if ("weme".equalsIgnoreCase(authProvider)) {
            String clientId = intent.getStringExtra(Keys.WEME_CLIENT_ID);
            String clientSecret = intent.getStringExtra(Keys.WEME_CLIENT_SECRET);

            WmOAuth.loginWeme(this, clientId, clientSecret, callback);

        } else if ("facebook".equalsIgnoreCase(authProvider)) {
            String appId = intent.getStringExtra(Keys.FACEBOOK_APP_ID);
            String redirectUri = intent.getStringExtra(Keys.FACEBOOK_REDIRECT_URI);
            // getStringArrayListExtra returns null when the extra is absent, and that null is
            // passed on unchanged.
            ArrayList<String> permissions = intent.getStringArrayListExtra(Keys.FACEBOOK_PERMISSIONS);

            WmOAuth.loginFacebook(this, appId, redirectUri, permissions, callback);

        } else if ("twitter".equalsIgnoreCase(authProvider)) {
            String consumerKey = intent.getStringExtra(Keys.TWITTER_CONSUMER_KEY);
            String consumerSecret = intent.getStringExtra(Keys.TWITTER_CONSUMER_SECRET);
            String callbackUrl = intent.getStringExtra(Keys.TWITTER_CALLBACK_URL);

            WmOAuth.loginTwitter(this, consumerKey, consumerSecret, callbackUrl, callback);

        } else if ("google".equalsIgnoreCase(authProvider)) {
            String clientId = intent.getStringExtra(Keys.GOOGLE_CLIENT_ID);
            String clientSecret = intent.getStringExtra(Keys.GOOGLE_CLIENT_SECRET);
            ArrayList<String> scopes = intent.getStringArrayListExtra(Keys.GOOGLE_SCOPES);

            WmOAuth.loginGoogle(this, clientId, clientSecret, scopes, callback);

        } else if ("naver".equalsIgnoreCase(authProvider)) {
            String clientId = intent.getStringExtra(Keys.NAVER_CLIENT_ID);
            String clientSecret = intent.getStringExtra(Keys.NAVER_CLIENT_SECRET);
            String redirectUri = intent.getStringExtra(Keys.NAVER_REDIRECT_URI);

            WmOAuth.loginNaver(this, clientId, clientSecret, redirectUri, callback);

        } else if ("yahoojp".equalsIgnoreCase(authProvider)) {
            String clientId = intent.getStringExtra(Keys.YAHOOJP_CLIENT_ID);
            ArrayList<String> scopes = intent.getStringArrayListExtra(Keys.YAHOOJP_SCOPES);

            // Yahoo Japan login takes only a client id and scopes.
            WmOAuth.loginYahooJp(this, clientId, scopes, callback);

        } else {
            // unknown auth provider
            setResult(WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, new Intent());
            // The result intent is empty, so the caller sees only the invalid-parameter code.
            finish();

            return;
        }
    }

}
