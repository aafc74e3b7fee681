/*
 * Pairs a promotion's exposure data with its loaded image and turns a click on that promotion into
 * the matching action: launching the target app or its market page, opening a link in a viewer, or
 * showing an in-app web view. Both fields are final and set only by the constructor. After the
 * action, a click BI event is sent for every run type, including none and unknown types, and its
 * result is only logged.
 */
package com.valdaria.weme.promotion.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.util.AppUtil;

class PromotionData {

    private final static String TAG = "PromotionData";

    /**
     * promotion exposure
     */
    private final WmPromotionExpose promotionExpose;

    /**
     * bitmap image
     */
    private final Bitmap imageBitmap;

    public PromotionData(WmPromotionExpose promotionExpose, Bitmap imageBitmap) {
        this.promotionExpose = promotionExpose;
        this.imageBitmap = imageBitmap;
    }

    /**
     * getter for the promotion exposure
     *
     * @return promotion exposure
     */
    public WmPromotionExpose getPromotionExpose() {
        return promotionExpose;
    }

    /**
     * getter for the bitmap image
     *
     * @return bitmap image
     */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * handle on click event for this promotion exposure
     *
     * @param activity current activity
     */
    void handleOnClickEvent(Activity activity) {
        WmPromotionExpose.WmPromotionRunType runType = promotionExpose.getRunType();
        WmLog.d(TAG, "handleOnClickEvent: " + runType);

        // The same url scheme serves both for the install check and for the launch.
        if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_MARKET) {
            if (AppUtil.isInstalled(activity, promotionExpose.getUrlScheme())) {
                // 타겟 앱이 설치되어있는 경우
                AppUtil.launchApp(activity, promotionExpose.getUrlScheme());
            } else {
                // 타켓 앱이 설치되어있지 않은 경우
                AppUtil.launchViewer(activity, promotionExpose.getMarketUrl());
            }
        } else if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_BROWSER) {
            AppUtil.launchViewer(activity, promotionExpose.getLinkUrl());
        } else if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_WEBVIEW) {
            // Opened inside the app as a dialog, unlike the browser type, which goes to an outside
            // viewer.
            new WebViewDialog(activity, promotionExpose.getLinkUrl(), false).show();
        } else if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_NONE) {
            // do nothing
        } else {
            WmLog.w(TAG, "handleOnClickEvent: Unknown run type: " + runType);
        }

        // Send click BI
        getPromotionExpose().sendOnClickedBI(new WmPromotionExpose.WmPromotionBICallback() {
            @Override
            public void onSendBI(WmError wmError) {
                // The BI result does not affect the action already taken; a failure is only
                // logged.
                WmLog.d(TAG, "sendOnClickedBI: " + wmError);
            }
        });
    }
}
