/*
 * Shows a dialog that hosts a web view and picks its starting address from a type string: a
 * payment history page, a terms page, the platform page with the player's sign-in details as query
 * parameters, an invite page, or an address the caller gives. The constructor clears cookies
 * stored for the platform host, builds the address from server and sign-in data held by the core
 * singleton, then creates the web view container and calls show(). The first show() runs onCreate,
 * which loads the address, so the address must be settled before show() is called. A failed lookup
 * reports an error through the base class and returns before the container exists or the dialog is
 * shown. Inside the page, navigation to the return address ends the dialog with success, and two
 * invite schemes become a share sheet or a clipboard copy instead of being loaded.
 */
package com.valdaria.weme.platformview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valdaria.weme.WmAuthData;
import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.gate.info.WmGatePolicyList;
import com.valdaria.weme.serverInfo.WmServerInfo;
import com.valdaria.weme.util.LocaleUtil;
import com.valdaria.weme.util.StringUtil;
import com.valdaria.weme.web.WebViewContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 플행뷰를 띄우기 위한 dialog.
 */
public class PlatformWebViewDialog extends PlatformDialog {

    private static final String TAG = "PlatformWebViewDialog";

    /**
     * Separator between a base address and its query string; the payment, terms and platform
     * addresses append it, while the invite address writes its own.
     */
    private static final String PLATFORMVIEW_URL = "?";
    /**
     * Passed to the pages as returnurl, appended without encoding; when the page later navigates
     * to anything starting with it, the container calls handleSuccess instead of loading it.
     */
    private static final String RETURN_URL = "http://www.vendor.example/sdkreturn";

    private final String webViewType;
    /**
     * Chooses the viewType pair for the platform page; no other type reads it.
     */
    private final WmPlatformView.WmPlatformViewType platformType;
    /**
     * Extra query parameters from the caller; only the PLATFORM branch reads them, adding each
     * entry after the sign-in pairs, so a key that repeats a sign-in name appears twice in the
     * query.
     */
    private final Map<String, String> params;
    /**
     * Address loaded by requestWebView; starts as the caller's value, which CUSTOM keeps, the
     * other known types replace, and unknown types set to null.
     */
    private String reqeustUrl;
    /**
     * Assigned only when the constructor reaches its end; after an error return it stays null, and
     * getViewContainer then returns null.
     */
    private WebViewContainer webViewContainer;
    private final WmPlatformView.WmWebViewCallback callback;

    public PlatformWebViewDialog(Activity activity, String type, boolean isCancelable, final WmPlatformView.WmPlatformViewType platformType, String reqeustUrl, Map<String, String> params, WmPlatformView.WmWebViewCallback callback) {
        super(activity, isCancelable, callback);
        this.webViewType = type;
        this.platformType = platformType;
        this.reqeustUrl = reqeustUrl;
        this.callback = callback;
        this.params = params;


        WmLog.d(TAG, "PlatformWebViewDialog");

        // Runs before the address is built, so the page loaded later does not receive cookies
        // already stored for the platform host path.
        removePlatformViewCookie(activity);

        setOwnerActivity(activity);


        // Type matching ignores case, so "platform" selects the same branch as PLATFORM; AGREEMENT
        // matches no branch and falls to the final else.
        if (WmPlatformViewDailogType.PAYMENTSTATEMENT.equalsIgnoreCase(type)) {
            String url = getPaymentstatementUrl();
            if (TextUtils.isEmpty(url)) {
                super.handleError(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported serverzone : " + WmCore.getInstance().getConfiguration().getServerZone().getName());
                return;
            }
            // For example, a history address B/history/g1/p9 becomes B/history/g1/p9?returnurl=
            // followed by the return address.
            this.reqeustUrl = url + PLATFORMVIEW_URL + "returnurl=" + RETURN_URL;
        } else if (WmPlatformViewDailogType.TERMS.equalsIgnoreCase(type)) {
            String url = getTermsViewUrl();
            if (TextUtils.isEmpty(url)) {
                super.handleError(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported serverzone : " + WmCore.getInstance().getConfiguration().getServerZone().getName());
                return;
            }
            this.reqeustUrl = url + PLATFORMVIEW_URL + "returnurl=" + RETURN_URL;

        } else if (WmPlatformViewDailogType.PLATFORM.equalsIgnoreCase(type)) {
            String url = getPlatformViewUrl();
            if (TextUtils.isEmpty(url)) {
                super.handleError(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported serverzone : " + WmCore.getInstance().getConfiguration().getServerZone().getName());
                return;
            }
            url += PLATFORMVIEW_URL;

            // A null list means the signed-in provider is one getListForAuthProvider does not
            // handle, so the platform page is refused.
            List<NameValuePair> authParams = getListForAuthProvider();

            if (authParams == null) {
                WmLog.d(TAG, "not supported authProvider : " + WmCore.getInstance().getAuthData().getAuthProvider());
                super.handleError(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported authProvider : " + WmCore.getInstance().getAuthData().getAuthProvider());
                return;
            }

            // Only the event and main view types add a viewType pair; any other platformType
            // leaves it out.
            if (WmPlatformView.WmPlatformViewType.WM_PLATFORM_VIEW_EVENT == platformType) {
                authParams.add(new BasicNameValuePair("viewType", "event"));
            } else if (WmPlatformView.WmPlatformViewType.WM_PLATFORM_VIEW_MAIN == platformType) {
                authParams.add(new BasicNameValuePair("viewType", "plat"));
            }

            if (this.params != null) {
                for (Map.Entry<String, String> entry : this.params.entrySet()) {
                    authParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }

            // Each value goes through String.valueOf and then StringUtil.getDefaultEncodingString,
            // so a null sign-in value is sent as the text null. The list holds at least three
            // pairs here, so the last character cut afterwards is an ampersand: pairs idp=a and
            // playerKey=k build base?idp=a&playerKey=k& before the cut.
            for (NameValuePair pair : authParams) {
                url += pair.getName();
                url += "=";
                url += StringUtil.getDefaultEncodingString(String.valueOf(pair.getValue()));
                url += "&";
            }
            // strip the trailing "&"
            url = url.substring(0, url.length() - 1);
            this.reqeustUrl = url;
        } else if (WmPlatformViewDailogType.INVITE_FRIEND.equalsIgnoreCase(type)) {
            String url = null;
            String gameId = "";
            String playerKey = "";
            String lang = LocaleUtil.getLanguageCode();
            // Only gameId and playerKey are used from the sign-in list; the provider-specific
            // pairs are ignored, but a null list still stops the branch.
            List<NameValuePair> authParams = getListForAuthProvider();

            if (authParams == null) {
                WmLog.d(TAG, "not supported authProvider : " + WmCore.getInstance().getAuthData().getAuthProvider());
                super.handleError(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED, "not supported authProvider : " + WmCore.getInstance().getAuthData().getAuthProvider());

                return;
            }

            // Names match ignoring case; the empty defaults stay only if a pair is absent, and a
            // null value from the core is concatenated as the text null.
            for (NameValuePair pair : authParams) {
                if (pair.getName().equalsIgnoreCase("gameId")) {
                    gameId = pair.getValue();
                }
                if (pair.getName().equalsIgnoreCase("playerKey")) {
                    playerKey = pair.getValue();
                }
            }

            // Example: with language ko, game g1 and player p9, the address is the invite base
            // followed by ko/g1/aos?playerKey=p9; the player key is not passed through the
            // encoding helper here.
            url = getInviteFriendUrl() + lang + "/" + gameId + "/aos" + "?" + "playerKey=" + playerKey;

            // The invite base is looked up a second time; if it is empty, the built address is
            // dropped and an invalid-parameter error is raised instead.
            if (TextUtils.isEmpty(getInviteFriendUrl())) {
                super.handleError(WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "url must not null");

                return;
            }

            this.reqeustUrl = url;
        } else if (WmPlatformViewDailogType.CUSTOM.equalsIgnoreCase(type)) {
            // A CUSTOM dialog loads the caller's address unchanged; null or empty is rejected.
            if (TextUtils.isEmpty(this.reqeustUrl)) {
                super.handleError(WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, "url must not null");

                return;
            }
        } else {
            this.reqeustUrl = null;
        }

        // Built before show(), whose first call runs onCreate and starts the load in this web
        // view.
        webViewContainer = new PlatformWebViewContainer(activity, webView);
        show();

    }

    /**
     * Returns null when the constructor stopped on an error.
     */
    public WebViewContainer getViewContainer() {
        return webViewContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WmLog.d(TAG, "onCreate");
        // Dialog runs onCreate on the first show(), so loading starts from the show() call at the
        // end of the constructor.
        requestWebView();
    }

    /**
     * Web view container that intercepts the return address and the two invite schemes; every
     * other address falls through to the base container's handling.
     */
    private class PlatformWebViewContainer extends WebViewContainer {
        private FrameLayout mContentView;
        private FrameLayout mFullscreenContainer;
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        public PlatformWebViewContainer(Activity activity, WebView webView) {
            super(activity, webView);


        }

        @Override
        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
            WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);


            // Returning true keeps the web view from loading the address; because this is a prefix
            // test, any path or query after the return address also counts as success.
            if (url.startsWith(RETURN_URL)) {
                PlatformWebViewDialog.this.handleSuccess();
                return true;
            } else if (url.startsWith("invite://sendmessage")) {
                String message = url.split("=")[1];

                // Shared as plain text through a system chooser, so the user picks the app that
                // sends it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                try {
                    intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(message, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.setType("text/plain");
                activity.startActivity(Intent.createChooser(intent, "친구초대"));

                return true;
            } else if (url.startsWith("invite://copyurl")) {
                // The address to copy is split the same way, so only the text up to any second
                // equals sign is kept; the decoded text becomes the primary clip and a short toast
                // confirms the copy.
                String _url = url.split("=")[1];
                String decodedUrl = null;

                try {
                    decodedUrl = URLDecoder.decode(_url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", decodedUrl);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, "주소가 클립보드에 복사되었습니다!", Toast.LENGTH_SHORT).show();

                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            WmLog.d(TAG, "onShowCustomView");

            // custom (fullscreen) views are not supported; dismiss immediately
            callback.onCustomViewHidden();

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }


    }

    /**
     * Loads whatever reqeustUrl holds when onCreate runs.
     */
    private void requestWebView() {
        webView.loadUrl(reqeustUrl);
    }

    /**
     * Builds the query pairs that identify the signed-in player: idp, playerKey and gameId first,
     * then the pairs that provider needs.
     */
    private static List<NameValuePair> getListForAuthProvider() {

        WmAuthData authData = WmCore.getInstance().getAuthData();
        String authProvider = authData.getAuthProvider();

        // Two is only the starting capacity; the list grows to between five and eight pairs
        // depending on the provider.
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        params.add(new BasicNameValuePair("idp", authProvider));
        params.add(new BasicNameValuePair("playerKey", WmCore.getInstance().getPlayerKey()));
        params.add(new BasicNameValuePair("gameId", WmCore.getInstance().getGameId()));

        // Provider names match ignoring case; a null provider matches none, and any unmatched
        // provider returns null, which callers report as unsupported.
        if ("weme".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("wemeMemberNo")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
            params.add(new BasicNameValuePair("wemeClientSecret", authData.getAuthData("wemeClientSecret")));
        } else if ("twitter".equalsIgnoreCase(authProvider)) {
            // Stored keys are renamed for the page, so accessTokenSecret is sent as
            // twitterAccessTokenSecret and consumerKey as twitterConsumerKey.
            params.add(new BasicNameValuePair("userId", authData.getAuthData("twitterUserId")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
            params.add(new BasicNameValuePair("twitterAccessTokenSecret", authData.getAuthData("accessTokenSecret")));
            params.add(new BasicNameValuePair("twitterConsumerKey", authData.getAuthData("consumerKey")));
            params.add(new BasicNameValuePair("twitterConsumerSecret", authData.getAuthData("consumerSecret")));
        } else if ("kakao".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("kakaoUserId")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
            params.add(new BasicNameValuePair("kakaoClientId", authData.getAuthData("kakaoClientId")));
            params.add(new BasicNameValuePair("kakaoSdkVer", authData.getAuthData("kakaoSdkVer")));
        } else if ("facebook".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("fbUserId")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
        } else if ("device".equalsIgnoreCase(authProvider)) {
            // For this provider the device sequence is sent as userId and the device id under
            // accessToken.
            params.add(new BasicNameValuePair("userId", authData.getAuthData("deviceSeq")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("deviceId")));
        } else if ("naver".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("naverUserId")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
        } else if ("google".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("googleUserId")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
        } else if ("band".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("bandUserId")));
            params.add(new BasicNameValuePair("accessToken", authData.getAuthData("accessToken")));
        } else if ("yahoojp".equalsIgnoreCase(authProvider)) {
            params.add(new BasicNameValuePair("userId", authData.getAuthData("yahoojpUserId")));
            params.add(new BasicNameValuePair("yahoojpIdToken", authData.getAuthData("yahoojpIdToken")));
            params.add(new BasicNameValuePair("yahoojpNonce", authData.getAuthData("yahoojpNonce")));
        } else {
            return null;
        }
        return params;
    }

    /**
     * Clears cookies for the platform host before a dialog loads; when no platform address is
     * known for the zone, nothing is touched.
     */
    private static void removePlatformViewCookie(Context context) {
        WmLog.d(TAG, "removePlatformViewCookie");
        String url = getPlatformViewUrl();
        if (!TextUtils.isEmpty(url)) {
            Uri platformViewUri = Uri.parse(url);
            // createInstance must run before CookieSyncManager.getInstance(), which throws
            // otherwise; sync then flushes the cookie changes.
            CookieSyncManager.createInstance(context);
            CookieManager cm = CookieManager.getInstance();
            // Only scheme and authority are kept, so the platform address path does not matter;
            // removeCookie adds its own path.
            removeCookie(cm, platformViewUri.getScheme() + "://" + platformViewUri.getAuthority(), "empty");
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Returns an empty string when the server zone has no server info; the stored value may itself
     * be empty, and callers test it with TextUtils.isEmpty, which also treats null as empty.
     */
    private static String getPlatformViewUrl() {
        WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
        WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);

        if (serverInfo == null) {
            return "";
        }

        return serverInfo.getWemePlatformView();
    }

    /**
     * Reads the terms address from the gate policy list; with no list the result is empty and the
     * TERMS branch reports the zone as unsupported.
     */
    private static String getTermsViewUrl() {
        WmGatePolicyList policyList = WmCore.getInstance().getGateInfo().getPolicyList();

        if (policyList == null) {
            return "";
        }

        return policyList.getViewUrl();
    }

    /**
     * Example: base B, game code g1 and player key p9 give B/history/g1/p9; missing server info or
     * an empty base gives an empty string.
     */
    private static String getPaymentstatementUrl() {
        WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
        WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);

        if (serverInfo == null) {
            return "";
        }

        String url = serverInfo.getWemePaymentStatement();
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String format = "%s/history/%s/%s";

        String playerKey = WmCore.getInstance().getPlayerKey();
        String gameCode = WmCore.getInstance().getConfiguration().getGameCode();

        return String.format(format, url, gameCode, playerKey);
    }

    /**
     * Returns the invite base as stored; the INVITE_FRIEND branch appends the language code to it
     * directly, with no separator.
     */
    private static String getInviteFriendUrl() {
        WmCommonTypes.WmServerZone serverZone = WmCore.getInstance().getConfiguration().getServerZone();
        WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(SdkManager.getContext(), serverZone);

        if (serverInfo == null) {
            return "";
        }

        return serverInfo.getWemeInviteFriend();
    }

    /**
     * Cookies are read at the platform path, and each name found is overwritten both at the host
     * root and at that path with the given value.
     */
    private static void removeCookie(CookieManager cm, String url, String value) {
        Log.d(TAG, "removeCookie: " + value);
        // each cookie that the host holds is replaced by an expired one, which removes it
        String cookies = cm.getCookie(url + "/1.0/platformView");
        // A null or empty cookie string gives an empty array, so nothing is written; for a,1 and
        // b,2 stored as a=1; b=2, the loop writes a=empty; Max-Age=0 and b=empty; Max-Age=0.
        for (String cookie : TextUtils.isEmpty(cookies) ? new String[0] : cookies.split(";")) {
            // Only the name before the first equals sign is kept, trimmed of the space that
            // follows each semicolon.
            String expired = cookie.split("=")[0].trim() + "=" + value + "; Max-Age=0";
            cm.setCookie(url, expired);
            cm.setCookie(url + "/1.0/platformView", expired);
        }
        // Logs the cookies still readable at the host root after the overwrite.
        Log.d(TAG, "removeCookie: " + cm.getCookie(url));
    }
    
    /**
     * Type strings accepted by the constructor; the constructor compares them ignoring case.
     */
    public static class WmPlatformViewDailogType {
    	public static final String AGREEMENT = "Agreement";
    	public static final String PLATFORM = "Platform";
    	public static final String TERMS = "Terms";
    	public static final String PAYMENTSTATEMENT = "Paymentstatement";
    	public static final String INVITE_FRIEND = "InviteFriend";
    	public static final String CUSTOM = "Custom";
    }
}
