/*
 * Full-screen translucent dialog that hosts a WebView inflated from the "wemesdk_agreement_dialog"
 * layout and reports one outcome to a callback. Subclasses load content into the protected webView
 * and finish with handleSuccess or handleError. Each of those dismisses the dialog on the UI
 * thread and then calls the callback with true or false and a result built under DOMAIN. The back
 * key is ignored, so the dialog closes only through those paths or an explicit dismiss. In
 * onCreate the content view gets margins derived from the screen size and the gate policy list.
 */
package com.valdaria.weme.platformview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.gate.info.WmGatePolicyList;
import com.valdaria.weme.util.DisplayUtil;
import com.valdaria.weme.util.ResourceUtil;

class AgreementDialog extends Dialog {

    private static final String TAG = "PlatformDialog";

    protected final Activity activity;
    private final View mainView;
    /**
     * May be null; every reporting path checks it before calling.
     */
    protected final WmPlatformView.WmAgreementCallback callback;
    protected static final String DOMAIN = "PlatformViewDialog";
    protected final WebView webView;

    protected AgreementDialog(Activity activity, final boolean isCancelable, final WmPlatformView.WmAgreementCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.callback = callback;

        this.mainView = ResourceUtil.getLayout(activity, "wemesdk_agreement_dialog");
        this.webView = (WebView) this.mainView.findViewWithTag("wemesdk_agreement_dialog_webview");

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = android.R.style.Animation_Dialog;

        // Routes every dismissal, however it happens, to the overridable handleDismiss hook.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface di) {

                AgreementDialog.this.handleDismiss(di);

            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int height = DisplayUtil.getDisplayHeight(activity);
        int width = DisplayUtil.getDisplayWidth(activity);
        WmLog.d(TAG, "View Size : " + width + "x" + height);

        LinearLayout layoutBg =(LinearLayout) mainView.findViewWithTag("wemesdk_agreement_dialog_view");
        
        LinearLayout.LayoutParams paramsWebView = (LinearLayout.LayoutParams) layoutBg.getLayoutParams();
        // Margins start at 10% of each screen dimension, for example 108 and 192 on a 1080x1920
        // display.
        int horizontalMargin = (int) (width * 0.1);
        int verticalMargin = (int) (height * 0.1);
        
        WmGatePolicyList policyList = WmCore.getInstance().getGateInfo().getPolicyList(); 
        // A "simple" agreement URL type, matched case-insensitively, widens the vertical margin to
        // 23%, so 1920 * 0.23 gives 441 after truncation.
        if ( policyList != null && policyList.getAgreeUrlType().equalsIgnoreCase("simple")) {
        	verticalMargin = (int) (height * 0.23);
        }        
        
        WmLog.d(TAG, "View margin : " + horizontalMargin + "x" + verticalMargin);

        paramsWebView.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        layoutBg.setLayoutParams(paramsWebView);

        setContentView(this.mainView);
    }

    @Override
    public void onBackPressed(){
        // nop
    }
    
    /**
     * Clears all WebView cookies before reporting the user-cancelled error code.
     */
    protected void handlerUserCanceled() {
        this.removeAllCookie();
        handleError(WmError.WmErrorCode.WM_ERR_USER_CANCELED, null);
    }
    
    protected void handleDismiss(final DialogInterface dialog) {
    }
    
    protected void handleSuccess() {
        // Posting to the UI thread lets this be called from any thread; the dialog is dismissed
        // before the callback fires.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dismiss();
                if(AgreementDialog.this.callback != null) {
                    AgreementDialog.this.callback.onResponse(true, WmError.getSuccessResult(DOMAIN));
                }
            }
        });
    }

    protected void handleError(final int errorCode, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dismiss();
                if(AgreementDialog.this.callback != null) {
                    AgreementDialog.this.callback.onResponse(false, WmError.getResult(DOMAIN, errorCode, message));
                }
            }
        });
    }

    private void removeAllCookie() {
        // createInstance must precede CookieSyncManager.getInstance, which otherwise throws; the
        // CookieManager is process-wide, so cookies of every WebView in the app are removed.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
