/*
 * Shows a promotion banner as a full-screen overlay on an activity, using a portrait or landscape
 * layout and pinning the banner to the top or bottom edge. The inflated layout is searched by view
 * tags for the banner container, its two divider lines, the image and the close button, so both
 * layouts must carry those tags. Tapping the image lets the promotion data handle the click and
 * then removes the overlay, while the close button only removes it. closeView is the removal step
 * shared by both listeners.
 */
package com.valdaria.weme.promotion.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.util.ResourceUtil;

class BannerView {
    private static final String TAG = "BannerView";

    static void showBannerView(final Activity activity, WmPromotionExpose.WmPromotionDisplayOrientation displayOrientation, final PromotionData promotionData) {
        // create content view
        View contentView = null;
        // Any orientation other than portrait, null included, loads the landscape layout.
        if (displayOrientation == WmPromotionExpose.WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
            contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_banner_port");
        } else {
            contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_banner_land");
        }

        // position
        final WmPromotionExpose.WmPromotionBannerPosition bannerPosition =
                promotionData.getPromotionExpose().getBannerPosition();

        View bannerView = contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner");

        // hide top or bottom line view
        if (bannerPosition == WmPromotionExpose.WmPromotionBannerPosition.WM_PROMOTION_BANNER_POSITION_TOP) {
            // For a top banner the line at the screen edge is hidden and the line facing the app
            // content is shown; any position other than TOP, null included, takes the bottom
            // branch.
            View bannerTopLineView = contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner.topline");
            bannerTopLineView.setVisibility(View.GONE);

            View bannerBottomLineView = contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner.bottomline");
            bannerBottomLineView.setVisibility(View.VISIBLE);

            // These new params replace the inflated ones entirely, leaving only full width,
            // wrapped height and the edge alignment rule.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            bannerView.setLayoutParams(params);
        }
        else {
            View bannerTopLineView = contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner.topline");
            bannerTopLineView.setVisibility(View.VISIBLE);

            View bannerBottomLineView = contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner.bottomline");
            bannerBottomLineView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            bannerView.setLayoutParams(params);
        }

        // banner image view
        PromotionImageView bannerImageView = (PromotionImageView) contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner.image");
        // CENTER_CROP fills the banner area and crops whatever part of the bitmap overflows it.
        bannerImageView.setImageBitmap(promotionData.getImageBitmap());
        bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The anonymous listeners can capture only a final local, and contentView was assigned
        // twice above.
        final View contentViewRef = contentView;
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promotion handles the click first and the overlay is removed afterwards, so
                // every image tap also dismisses the banner.
                promotionData.handleOnClickEvent(activity);
                closeView(contentViewRef, bannerPosition);
            }
        });

        // close button
        View bannerCloseButton = contentView.findViewWithTag("com.valdaria.weme.promotion.ui.banner.close");

        if (bannerPosition == WmPromotionExpose.WmPromotionBannerPosition.WM_PROMOTION_BANNER_POSITION_TOP) {
            // The close button's existing params are edited in place with no setLayoutParams call,
            // which still works because the view is measured only after addContentView attaches
            // it. It sits below a top banner and above a bottom one, keeping it over the content
            // area.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerCloseButton.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, bannerView.getId());
        }
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerCloseButton.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, bannerView.getId());
        }

        bannerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(contentViewRef, bannerPosition);
            }
        });

        // add content view
        activity.addContentView(contentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Detaches the overlay by asking its parent, as a ViewManager, to remove it; nothing else is
     * torn down.
     */
    static void closeView(View contentView, WmPromotionExpose.WmPromotionBannerPosition bannerPosition) {
        ViewManager viewManager = (ViewManager) contentView.getParent();
        viewManager.removeView(contentView);
    }
}
