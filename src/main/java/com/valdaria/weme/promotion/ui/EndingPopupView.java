/*
 * Shows an ending popup as a full-screen overlay with a banner image and other-games, exit and
 * close buttons. Each tap first reports to the optional callback and then acts: the banner runs
 * the promotion's run type, other-games opens a web view dialog whose URL lists the recommended
 * games installed on the device, exit finishes the activity, and close removes the overlay. The
 * other-games button is hidden and exit is centred when there are no recommendations. Button
 * labels are set per server zone when the core instance exists.
 */
package com.valdaria.weme.promotion.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.promotion.WmPromotionEndingPopup;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.serverInfo.WmServerInfo;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.ResourceUtil;

import java.util.Map;

class EndingPopupView {

    final private static String TAG = "EndingPopupView";

    static void showEndingPopupView(final Activity activity, WmPromotionExpose.WmPromotionDisplayOrientation displayOrientation,
                                    final WmPromotionEndingPopup promotion, Bitmap bannerBitmap,
                                    final WmPromotionUI.WmEndingPopupPromotionUICallback callback) {
        WmLog.d(TAG, "showEndingPopupView");

        // Create view
        View contentView = null;

        // Any orientation other than portrait, null included, uses the landscape layout.
        if (displayOrientation == WmPromotionExpose.WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
            contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_ending_popup_port");
        } else {
            contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_ending_popup_land");
        }

        // Swallow clicks so they don't reach the views underneath
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A final copy so the anonymous listeners below can capture the overlay; contentView
        // itself is assigned twice.
        final View contentViewRef = contentView;

        // Set banner
        ImageView bannerImageView = (ImageView) contentView.findViewWithTag("weme_promotion_ui_ending_popup_banner_imageview");
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBannerClick(activity, promotion, contentViewRef, v, callback);
            }
        });
        // With a null bitmap the image view keeps whatever the layout gives it.
        if (bannerBitmap != null) {
            bannerImageView.setImageBitmap(bannerBitmap);
        }

        // Attach button click listener
        Button othergameButton = (Button) contentView.findViewWithTag("weme_promotion_ui_ending_popup_othergames_button");
        othergameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOthergameClick(activity, promotion, contentViewRef, v, callback);
            }
        });

        Button exitButton = (Button) contentView.findViewWithTag("weme_promotion_ui_ending_popup_exit_button");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performExitClick(activity, promotion, contentViewRef, v, callback);
            }
        });

        Button closeButton = (Button) contentView.findViewWithTag("weme_promotion_ui_ending_popup_close_button");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCloseClick(activity, promotion, contentViewRef, v, callback);
            }
        });

        // With the other-games button gone, exit loses its right-edge anchor and is centred;
        // setLayoutParams is called again so the changed rules are applied.
        if (isNeedToHideOtherGamesButton(promotion)) {
            othergameButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams exitButtonLayoutParam = (RelativeLayout.LayoutParams)exitButton.getLayoutParams();
            exitButtonLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            exitButtonLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            exitButton.setLayoutParams(exitButtonLayoutParam);
        }

        // Without a core instance the labels are left as the layout defines them.
        WmCore core = WmCore.getInstance();
        if (core != null) {
            WmCommonTypes.WmServerZone serverZone = core.getConfiguration().getServerZone();
            // Defaults kept for any zone outside the two groups tested below.
            String othergamesString = "다른게임 더 보기";
            String exitString = "게임종료";
            // All four JP zones share one label pair, and the four US zones checked next share
            // another.
            if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL
                || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
                othergamesString = "他のゲームを見る";
                exitString = "ゲーム終了";
            } else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL
                || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL) {
                othergamesString = "More Game";
                exitString = "Quit Game";
            }

            othergameButton.setText(othergamesString);
            exitButton.setText(exitString);
        }

        // Add view into activity
        activity.addContentView(contentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns true for a null promotion, a null recommendation list or an empty one, so the
     * other-games button, and with it getOtherGamesUrl's loop, is shown only when there is at
     * least one recommended game.
     */
    private static boolean isNeedToHideOtherGamesButton(final WmPromotionEndingPopup promotion) {
        if ( promotion == null ) {
            return true;
        }

        if (promotion.getRecommendGameList() == null) {
            return true;
        }

        return promotion.getRecommendGameList().size() <= 0;
    }

    /**
     * The callback hears about the tap even when the promotion is null; only the run-type action
     * is skipped then. The overlay stays up after the banner is tapped.
     */
    private static void performBannerClick(final Activity activity, final WmPromotionEndingPopup promotion,
                                           final View contentViewRef, View bannerImageView, final WmPromotionUI.WmEndingPopupPromotionUICallback callback) {
        WmLog.d(TAG, "performBannerClick");
        if (callback != null) {
            callback.onClickBanner();
        }

        if (promotion == null) {
            WmLog.d(TAG, "performBannerClick: promotion is null");
            return;
        }

        handleOnClickEvent(activity, promotion);
    }

    private static void performOthergameClick(final Activity activity, final WmPromotionEndingPopup promotion,
                                              final View contentViewRef, View othergameButton, final WmPromotionUI.WmEndingPopupPromotionUICallback callback) {
        WmLog.d(TAG, "performOthergameClick");
        if (callback != null) {
            callback.onClickOtherGames();
        }

        if (promotion == null) {
            WmLog.d(TAG, "performBannerClick: promotion is null");
            return;
        }

        // The null promotion check above must come first, since the URL builder reads the
        // promotion's list.
        String moreGameUrl = getOtherGamesUrl(activity, promotion);
        WmLog.d(TAG, "performOthergameClick: " + moreGameUrl);

        // The dialog is shown on top of the popup, which stays in place underneath.
        WebViewDialog dialog = new WebViewDialog(activity, moreGameUrl, true);
        dialog.show();
    }

    /**
     * The callback runs before finish, so the host is told before the activity starts closing; the
     * overlay is not removed on its own.
     */
    private static void performExitClick(final Activity activity, final WmPromotionEndingPopup promotion,
                                         final View contentViewRef, View exitButton, final WmPromotionUI.WmEndingPopupPromotionUICallback callback) {
        WmLog.d(TAG, "performExitClick");
        if (callback != null) {
            callback.onClickExit();
        }

        activity.finish();
    }

    /**
     * Removes only the overlay and leaves the activity running.
     */
    private static void performCloseClick(final Activity activity, final WmPromotionEndingPopup promotion,
                                          final View contentViewRef, View closeButton, final WmPromotionUI.WmEndingPopupPromotionUICallback callback) {
        WmLog.d(TAG, "performCloseClick");
        if (callback != null) {
            callback.onClickClose();
        }

        ViewManager viewManager = (ViewManager)contentViewRef.getParent();
        viewManager.removeView(contentViewRef);
    }

    /**
     * Acts on the run type: MARKET opens the app if its URL scheme is installed and the market URL
     * otherwise, BROWSER hands the link to an external viewer, WEBVIEW opens it in an in-app
     * dialog, and NONE does nothing. Any other value, null included, just logs a warning.
     */
    private final static void handleOnClickEvent(Activity activity, WmPromotionEndingPopup promotion) {
        WmPromotionExpose.WmPromotionRunType runType = promotion.getRunType();
        WmLog.d(TAG, "handleOnClickEvent: "+runType);

        if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_MARKET) {
            if (AppUtil.isInstalled(activity, promotion.getUrlScheme()) == true) {
                // launch app
                AppUtil.launchApp(activity, promotion.getUrlScheme());
            } else {
                // open market
                AppUtil.launchViewer(activity, promotion.getMarketUrl());
            }
        } else if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_BROWSER) {
            AppUtil.launchViewer(activity, promotion.getLinkUrl());
        } else if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_WEBVIEW) {
            WebViewDialog dialog = new WebViewDialog(activity, promotion.getLinkUrl(), false);
            dialog.show();
        } else if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_NONE) {
            // nothing to do
        } else {
            WmLog.w(TAG, "handleOnClickEvent: Unknown run type: " + runType);
        }
    }

    /**
     * Builds the other-games URL as the zone's base address followed by "games/<gameId>?" and one
     * installed=<id> pair per installed recommended game. Example: with game id 12 and recommended
     * games 7 and 9 both installed, the suffix is "games/12?installed=7&installed=9"; if none is
     * installed, it ends at the bare "?".
     */
    private final static String getOtherGamesUrl(Activity activity, WmPromotionEndingPopup promotion) {
        WmServerInfo serverInfo = WmServerInfo.getServerInfoWithServerZone(activity,
                WmCore.getInstance().getConfiguration().getServerZone());

        StringBuilder query = new StringBuilder();
        query.append("games/");
        query.append(WmCore.getInstance().getGameId());
        query.append('?');

        boolean first = true;
        // Each list entry is a map read by its "customUrlScheme" and "gameId" keys; entries whose
        // scheme is not installed add nothing.
        for (Map<String, Object> g : promotion.getRecommendGameList() ) {
            if (AppUtil.isInstalled(activity, (String) g.get("customUrlScheme")) == true) {
                // The first flag puts "&" before every pair except the first one appended.
                if (first == false) {
                    query.append('&');
                }
                query.append("installed=");
                query.append(g.get("gameId"));
                first = false;
            }
        }

        // The base address is joined as-is, so it needs to end where "games/" can follow directly.
        String moreGameUrl = serverInfo.getWemeEndingPopupOtherGamesView() + query.toString();

        return moreGameUrl;
    }
}
