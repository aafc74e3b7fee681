/*
 * Fullscreen translucent dialog hosting a WebView for provider login pages, with shared cancel and
 * error reporting for its subclasses. The constructor inflates the layout by name, finds the
 * WebView and close button by tag, and registers a dismiss hook. onCreate then sizes the content
 * with margins and sets it. Closing, or pressing back with no WebView history, clears WebView
 * cookies and reports a user-canceled error. handleError posts to the UI thread, dismisses the
 * dialog and then calls the login callback with null auth data.
 */
package com.valdaria.weme.oauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmOAuth.WmOAuthLoginCallback;
import com.valdaria.weme.util.DisplayUtil;
import com.valdaria.weme.util.ResourceUtil;

class LoginDialog extends Dialog {
    private static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * Error domain passed to WmError for the results this dialog and its subclasses report.
     */
    protected final static String DOMAIN = "OAuthLoginView";

    protected final Activity activity;
    protected final WmOAuthLoginCallback callback;

    private final View mainView;
    protected final WebView webView;


    @SuppressWarnings("deprecation")
    protected LoginDialog(Activity activity, WmOAuthLoginCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.activity = activity;
        this.callback = callback;

        // Views are found by tag rather than id, so the layout must tag the WebView, close button
        // and content view with these exact strings.
        mainView = ResourceUtil.getLayout(activity, "wemesdk_dialog");

        webView = (WebView)mainView.findViewWithTag("wemesdk_dialog_webview");
        mainView.findViewWithTag("wemesdk_dialog_topbar_close_button").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handlerUserCanceled();
            }
        });

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

        // Every dismiss, whatever its cause, reaches handleDismiss, which is empty here and can be
        // overridden by subclasses.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                handleDismiss(dialog);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int displayHeight = DisplayUtil.getDisplayHeight(activity);
        int displayWidth = DisplayUtil.getDisplayWidth(activity);
        WmLog.d(TAG, "View Size : " + displayWidth + "x" + displayHeight);

        LinearLayout view = (LinearLayout)mainView.findViewWithTag("wemesdk_dialog_view");

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();

        // Each margin is 3% of the display side, truncated. A 1080x1920 display gives 32 px left
        // and right and 57 px top and bottom.
        int margin_x = (int)(displayWidth * 0.03);
        int margin_y = (int)(displayHeight * 0.03);
        WmLog.d(TAG, "View margin : " + margin_x + "x" + margin_y);
        layoutParams.setMargins(margin_x, margin_y, margin_x, margin_y);

        view.setLayoutParams(layoutParams);

        setContentView(mainView);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and cancels the login only when there is no page
        // to return to.
        if (webView.canGoBack()) {
            webView.goBack();

            return;
        }

        handlerUserCanceled();
    }

    protected void handlerUserCanceled() {
        // Cookies are cleared before reporting, so the next login page opens without the
        // provider's session.
        removeAllCookie();

        // user canceled
        handleError(WmError.WmErrorCode.WM_ERR_USER_CANCELED, null);
    }

    protected void handleError(final int errorCode, final String errorMessage) {
        // Posted to the UI thread so subclasses can call this from worker threads. dismiss runs
        // before the callback, and the callback always gets null auth data.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismiss();
                if (callback != null) {
                    callback.onLogin(WmError.getResult(DOMAIN, errorCode, errorMessage), null);
                }
            }
        });
    }

    protected void handleDismiss(DialogInterface dialog) {
    }

    @SuppressWarnings("deprecation")
    private void removeAllCookie() {
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise.
        // sync then flushes the removal.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

}
