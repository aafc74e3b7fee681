/*
 * Opens the platform's web view dialogs (terms, main or event pages, a custom URL, payment
 * statement, friend invitation) and the agreement dialog, and stores whether the user agreed. Each
 * show method builds its dialog on the UI thread. All except the agreement dialog store it in
 * platformViewDialog, so onActivityResult forwards to the most recently created one. Agreement is
 * a boolean preference, and it matters only when the gate info has a policy list.
 */
package com.valdaria.weme;

import android.app.Activity;
import android.content.Intent;

import com.valdaria.weme.platformview.AgreementWebViewDialog;
import com.valdaria.weme.platformview.PlatformWebViewDialog;
import com.valdaria.weme.util.PreferenceUtil;

import java.util.Map;

public class WmPlatformView {
    public static final int REQUEST_CODE = 128951;
    private static final String DOMAIN = "WmPlatformView";

    private static final String PREF_NAME = "WmPlatform";

    public interface WmWebViewCallback {
        void onResponse(WmError result);
    }

    public interface WmAgreementCallback {
        void onResponse(boolean isAgree, WmError result);
    }

    public enum WmPlatformViewType {
        WM_PLATFORM_VIEW_MAIN, WM_PLATFORM_VIEW_EVENT
    }

    /**
     * The last web view dialog created. It is written on the UI thread by the show methods and
     * read by onActivityResult, and it is replaced but never reset to null in this class.
     */
    private static PlatformWebViewDialog platformViewDialog = null;

    private WmPlatformView() {
    }

    public static void showAgreementView(final Activity activity, final WmAgreementCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This dialog is not stored, so onActivityResult never reaches it. It reports only
                // through the callback.
                new AgreementWebViewDialog(activity, false, callback);
            }
        });
    }

    public static boolean needAgreement() {
        // Any non-null policy list, even an empty one, means agreement is required.
        if (WmCore.getInstance().getGateInfo().getPolicyList() == null) {
            return false;
        }

        return true;
    }

    public static boolean checkAgreement() {
        // With no policies, the user counts as agreed without the preference being read.
        if (!needAgreement()) {
            return true;
        }

        WmLog.d(TAG, "get Agreement " + PreferenceUtil.getBoolean(WmCore.getInstance().getContext(), PREF_NAME, "Agreement"));
        // Reads the Agreement key in the WmPlatform preferences, the same key and file that
        // setAgreement writes.
        return PreferenceUtil.getBoolean(WmCore.getInstance().getContext(), PREF_NAME, "Agreement");
    }

    public static void setAgreement(boolean isAgree) {
        WmLog.d(TAG, "set Agreement " + isAgree);
        PreferenceUtil.setBoolean(WmCore.getInstance().getContext(), PREF_NAME, "Agreement", isAgree);
    }

    // 이용약관
    public static void showTermsView(final Activity activity, final WmWebViewCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string selects the page. The type, the custom URL and the params are null
                // where the page does not use them.
                platformViewDialog = new PlatformWebViewDialog(activity, "Terms", true, null, null, null, callback);
            }
        });
    }

    // 메인, 이벤트
    public static void showPlatformView(final Activity activity, final WmPlatformViewType platformViewType, final Map<String, String> param, final WmWebViewCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformViewDialog = new PlatformWebViewDialog(activity, "Platform", true, platformViewType, null, param, callback);
            }
        });
    }

    // 직접하기
    public static void showWebView(final Activity activity, final String customWebViewUrl, final WmWebViewCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformViewDialog = new PlatformWebViewDialog(activity, "Custom", true, null, customWebViewUrl, null, callback);
            }
        });
    }

    // 결제내역
    public static void showPaymentStatementView(final Activity activity, final WmWebViewCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformViewDialog = new PlatformWebViewDialog(activity, "Paymentstatement", true, null, null, null, callback);
            }
        });
    }

    // 친구추천
    public static void showInviteFriendView(final Activity activity, final WmWebViewCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformViewDialog = new PlatformWebViewDialog(activity, "InviteFriend", true, null, null, null, callback);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        WmLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);
        // The field is copied to a local so a replacement from another thread cannot change the
        // dialog between the null check and the call.
        PlatformWebViewDialog dialog = platformViewDialog;
        if (dialog == null) {
            return;
        }

        dialog.getViewContainer().onActivityResult(requestCode, resultCode, data);
    }

    private static final String TAG = "WmPlatformView";

}
