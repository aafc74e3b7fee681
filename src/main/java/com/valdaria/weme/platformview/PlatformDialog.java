/*
 * Full-screen translucent dialog that hosts a WebView from the "wemesdk_dialog" layout and reports
 * a single result to a WebView callback. Subclasses load pages into webView. The close button, the
 * back key, handleSuccess and handleError all lead to a dismissal on the UI thread followed by the
 * callback. Every dismissal runs handleDismiss, which pauses and destroys the WebView and clears
 * the field, so the WebView cannot be reused after the dialog closes. Margins are set in onCreate
 * as 3% of the screen size.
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

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.util.DisplayUtil;
import com.valdaria.weme.util.ResourceUtil;

import java.lang.reflect.InvocationTargetException;

class PlatformDialog extends Dialog {

    private static final String TAG = "PlatformDialog";

    protected final Activity activity;
    private final View mainView;
    /**
     * Not final because handleDismiss sets it to null after destroying the view.
     */
    protected WebView webView;
    protected final WmPlatformView.WmWebViewCallback callback;

    protected static final String DOMAIN = "PlatformViewDialog";

    protected PlatformDialog(Activity activity, final boolean isCancelable, final WmPlatformView.WmWebViewCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.callback = callback;

        this.mainView = ResourceUtil.getLayout(activity, "wemesdk_dialog");
        this.webView = (WebView) this.mainView.findViewWithTag("wemesdk_dialog_webview");

        // A cancelable dialog wires the top-bar close button to the cancel path; otherwise the
        // button is removed from layout with GONE.
        if (isCancelable) {
        	this.mainView.findViewWithTag("wemesdk_dialog_topbar_close_button").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlerUserCanceled();
                }
            });
        } else {
        	this.mainView.findViewWithTag("wemesdk_dialog_topbar_close_button").setVisibility(View.GONE);
        }

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = android.R.style.Animation_Dialog;

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface di) {

                PlatformDialog.this.handleDismiss(di);

            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int height = DisplayUtil.getDisplayHeight(activity);
        int width = DisplayUtil.getDisplayWidth(activity);
        WmLog.d(TAG, "View Size : " + width + "x" + height);

        LinearLayout layoutBg =(LinearLayout) mainView.findViewWithTag("wemesdk_dialog_view");
        
        LinearLayout.LayoutParams paramsWebView = (LinearLayout.LayoutParams) layoutBg.getLayoutParams();
        // For a 1080x1920 display the truncated margins are 32 horizontally and 57 vertically.
        int horizontalMargin = (int) (width * 0.03);
        int verticalMargin = (int) (height * 0.03);
        
        WmLog.d(TAG, "View margin : " + horizontalMargin + "x" + verticalMargin);

        paramsWebView.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        layoutBg.setLayoutParams(paramsWebView);

        setContentView(this.mainView);
    }

    @Override
    public void onBackPressed(){
        // Back first walks the WebView history and cancels only when no earlier page remains.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            handlerUserCanceled();
        }
    }
    
    protected void handleDismiss(final DialogInterface dialog) {
    	// Pause the web view by reflection before destroying it
    	try {
    	    // WebView.onPause is looked up and invoked by reflection, and any lookup or invocation
    	    // failure is ignored so destroy still runs.
    	    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.webView, (Object[]) null);
    	} catch (ClassNotFoundException cnfe) {
    	} catch (NoSuchMethodException nsme) {
    	} catch (InvocationTargetException ite) {
    	} catch (IllegalAccessException iae) {
    	}
        
    	this.webView.destroy();
    	this.webView = null;
    }
    
    /**
     * Clears every WebView cookie in the app and then reports through the same success result as
     * handleSuccess, not an error.
     */
    protected void handlerUserCanceled() {
        this.removeAllCookie();
        handleSuccess();
    }
    
    protected void handleError(final int errorCode, final String message) {
    	WmLog.d(TAG, "handleError " + message);
        // Posting to the UI thread lets callers on other threads use this; dismiss is requested
        // before the callback is invoked.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dismiss();
                // When callback is null the result is dropped.
                if(PlatformDialog.this.callback != null) {
                    PlatformDialog.this.callback.onResponse(WmError.getResult(DOMAIN, errorCode, message));
                }
            }
        });
    }

    protected void handleSuccess() {
    	WmLog.d(TAG, "handleSuccess ");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dismiss();
                if(PlatformDialog.this.callback != null) {
                    PlatformDialog.this.callback.onResponse(WmError.getSuccessResult(DOMAIN));
                }
            }
        });
    }
    
    private void removeAllCookie() {
        // createInstance must come before CookieSyncManager.getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
