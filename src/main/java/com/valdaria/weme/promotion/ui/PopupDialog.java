/*
 * Full-screen dialog that shows promotion images as pages in a ViewFlipper and moves between them
 * by arrow buttons, horizontal swipes or a 5 second timer; a tap on a page opens its promotion.
 * The constructor builds one page per PromotionData in list order, so a flipper child index and a
 * list index always name the same promotion. Every page change is followed by updatePageText and
 * updateMoreButton so the counter, arrows and more button match the shown page. A self-reposting
 * Handler task drives auto flipping, and each user action stops and restarts it. onResume
 * refetches promotions and drops pages no longer exposed.
 */
package com.valdaria.weme.promotion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to touches itself so one handler covers both swipes and taps on the flipper.
 */
class PopupDialog extends Dialog implements View.OnTouchListener {

    private static final String TAG = "PopupDialog";

    /**
     * Delay between automatic page flips, in milliseconds as passed to postDelayed.
     */
    private static final long DEFAULT_FLIP_INTERVAL = 5000;
    /**
     * Minimum horizontal travel in pixels between press and release for a touch to count as a
     * swipe; anything shorter is treated as a tap on the page.
     */
    private static final float DEFAULT_DRAG_THRESHOLD = 20.0f;

    private final Activity activity;
    /**
     * Kept in the same order as the flipper's children; an entry is only ever removed together
     * with its page, in onRefreshPromotion.
     */
    private final List<PromotionData> promotionDataList;
    private final View contentView;
    private final ViewFlipper viewFlipper;
    private final ImageView leftImageView;
    private final ImageView rightImageView;
    private final TextView currentPageTextView;
    private final TextView totalPageTextView;
    private final View pageTextContainerView;
    private final Button moreButton;

    /**
     * X positions of the last press and release on the flipper, used only to compute the swipe
     * distance on release.
     */
    private float downX;
    private float upX;

    /**
     * Handler on the thread that built the dialog; flipTask reposts itself on it until
     * stopFlipping removes it.
     */
    private final Handler flipHandler;
    private final Runnable flipTask;

    PopupDialog(Activity activity, WmPromotionExpose.WmPromotionDisplayOrientation displayOrientation,
                List<PromotionData> promotionDataList) {
        // Translucent full-screen theme, so the layout covers the activity window with no title
        // bar.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setOwnerActivity(activity);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = android.R.style.Animation_Dialog;

        this.activity = activity;
        this.promotionDataList = promotionDataList;

        // Any orientation other than portrait gets the landscape layout.
        if (displayOrientation == WmPromotionExpose.WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
            contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_popup_port");
        } else {
            contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_popup_land");
        }

        // Views are looked up by tag in the inflated layout rather than by id.
        viewFlipper = (ViewFlipper) contentView.findViewWithTag("weme_promotion_ui_popup_image_viewflipper");
        for (PromotionData promotionData : promotionDataList) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(promotionData.getImageBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Tagging each page with its PromotionData lets onRefreshPromotion find that page
            // again with findViewWithTag.
            imageView.setTag(promotionData);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            viewFlipper.addView(imageView, params);
            viewFlipper.setOnTouchListener(this);
        }

        leftImageView = (ImageView) contentView.findViewWithTag("weme_promotion_ui_popup_left_button");
        rightImageView = (ImageView) contentView.findViewWithTag("weme_promotion_ui_popup_right_button");
        currentPageTextView = (TextView) contentView.findViewWithTag("weme_promotion_ui_popup_current_page_textview");
        totalPageTextView = (TextView) contentView.findViewWithTag("weme_promotion_ui_popup_total_page_textview");
        pageTextContainerView = contentView.findViewWithTag("weme_promotion_ui_popup_page_container");
        moreButton = (Button) contentView.findViewWithTag("weme_promotion_ui_popup_more_button");
        // Arrows do not check bounds themselves; updatePageText hides the left arrow on the first
        // page and the right one on the last. Stopping and restarting the timer gives the new page
        // a full interval before the next auto flip.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopFlipping();
                showPrevIn();
                updatePageText();
                updateMoreButton();
                startFlipping();
            }
        });
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopFlipping();
                showNextIn();
                updatePageText();
                updateMoreButton();
                startFlipping();
            }
        });
        // Both read the entry at the displayed index, so promotionDataList must hold at least one
        // entry by this point.
        updatePageText();
        updateMoreButton();

        View closeButton = contentView.findViewWithTag("weme_promotion_ui_popup_close_button");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without a core, the labels keep whatever text the layout defines.
        final WmCore wmCore = WmCore.getInstance();
        if (wmCore != null) {
            /**
             * default language is ko
             */
            String todayText = "오늘 하루 보지 않기";
            String moreText = "상세보기";

            WmCommonTypes.WmServerZone serverZone = wmCore.getConfiguration().getServerZone();
            // Japanese zones and US zones get their own labels; every other zone keeps the Korean
            // defaults above.
            if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA ||
                    serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL ||
                    serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA ||
                    serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
                todayText = "今日はこれ以上表示しない。";
                moreText = "もっと見る";
            } else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA ||
                    serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL ||
                    serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA ||
                    serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL) {
                todayText = "Don't show this for today.";
                moreText = "more";
            }

            TextView todayTextView = (TextView) contentView.findViewWithTag("weme_promotion_ui_popup_today_textview");
            todayTextView.setText(todayText);
            moreButton.setText(moreText);
        }

        flipHandler = new Handler();
        flipTask = new Runnable() {
            @Override
            public void run() {
                WmLog.d(TAG, "run flipTask");
                // Auto flip moves forward until the last page, then showNextOut wraps the flipper
                // back to the first page with the opposite slide animation; with three pages the
                // order is 0, 1, 2, 0.
                if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
                    showNextIn();
                } else {
                    showNextOut();
                }
                updatePageText();
                updateMoreButton();
                // Reposting keeps the loop running; stopFlipping ends it by removing the pending
                // task.
                flipHandler.postDelayed(flipTask, DEFAULT_FLIP_INTERVAL);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WmLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Content is attached and the timer started only once the dialog is created, so no flip
        // runs before it is shown.
        setContentView(contentView);
        startFlipping();
    }

    @Override
    public void dismiss() {
        WmLog.d(TAG, "dismiss");
        // Stopped first so no task already posted to the handler flips a page after the dialog is
        // gone.
        stopFlipping();
        CheckBox dontSeeTodayCheckBox =
                (CheckBox) contentView.findViewWithTag("weme_promotion_ui_popup_today_checkbox");
        // A checked box marks every promotion in this dialog, not only the one shown, by saving
        // the current time per game, player and promotion.
        // Without a core there is no game or player to save it for, as in the constructor.
        if (dontSeeTodayCheckBox != null && dontSeeTodayCheckBox.isChecked() && WmCore.getInstance() != null) {
            for (PromotionData promotionData : promotionDataList) {
                WmPromotionExpose promotionExpose = promotionData.getPromotionExpose();
                final String gameId = WmCore.getInstance().getGameId();
                final String playerKey = WmCore.getInstance().getPlayerKey();
                final long promotionId = promotionExpose.getPromotionId();
                long currentMills = System.currentTimeMillis();
                WmPromotionUI.saveCurrentMills(activity, gameId, playerKey, promotionId, currentMills);
                WmLog.d(TAG, "This promotion can not be seen today: " + promotionId);
            }
        }
        super.dismiss();
    }

    /**
     * Routed through dismiss so the back key also stops the timer and applies the today checkbox.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the flipper registers this listener; touches from any other view are consumed with
        // no action.
        if (v != viewFlipper) {
            return true;
        }
        // Returning true for ACTION_DOWN is what makes the matching ACTION_UP arrive here. The
        // timer stops on press so it cannot change the page during a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stopFlipping();
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            float delta = upX - downX;

            // Example: press at x=100 and release at x=70 gives delta -30, beyond 20, so it is a
            // leftward swipe that shows the next page; a release at x=90 gives delta -10 and
            // counts as a tap.
            if (Math.abs(delta) > DEFAULT_DRAG_THRESHOLD) {
                int displayedChildIndex = viewFlipper.getDisplayedChild();
                int totalChildView = viewFlipper.getChildCount();
                // Swipes stop at the first and last pages instead of wrapping, unlike the timer.
                if (delta < 0) {
                    // Left <- Right : leftToRight
                    if (displayedChildIndex < totalChildView - 1) {
                        showNextIn();
                        updatePageText();
                        updateMoreButton();
                    }
                } else {
                    // Left -> Right : rightToLeft
                    if (displayedChildIndex > 0) {
                        showPrevIn();
                        updatePageText();
                        updateMoreButton();
                    }
                }
            } else {
                PromotionData promotionData = getDisplayPromotionData();
                WmLog.d(TAG, "onClick: " + promotionData.getPromotionExpose());
                // A tap opens the promotion of the page being shown.
                promotionData.handleOnClickEvent(activity);
            }
            // Restarted after any release, swipe or tap, so the timer resumes with a full delay.
            startFlipping();
        }
        return true;
    }

    /**
     * Dialog has no pause callback of its own, so this runs only when called; it keeps pages from
     * flipping while paused.
     */
    public void onPause() {
        WmLog.d(TAG, "onPause");
        stopFlipping();
    }

    public void onResume() {
        // The promotion list is fetched again, and pages no longer exposed are dropped. If the
        // fetch fails, the current pages stay. Either way flipping starts again.
        WmPromotion.getPromotion(new WmPromotion.WmPromotionCallback() {
            @Override
            public void onResult(WmError wmError, WmPromotion wmPromotion) {
                if (!wmError.isSuccess()) {
                    WmLog.e(TAG, "Failed to refresh promotion");
                    // the current pages flip on as before the pause
                    startFlipping();
                } else {
                    onRefreshPromotion(wmPromotion);
                }
            }
        });
    }

    /**
     * Each move sets its in and out animations right before changing the page, because the timer,
     * the arrows and swipes share one flipper and may move in different directions.
     */
    private void showNextIn() {
        WmLog.d(TAG, "Left -> Right");

        viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_left_in", "anim"));
        viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_left_out", "anim"));
        viewFlipper.showNext();
    }

    /**
     * Used only by the timer for the wrap from the last page to the first, so that jump uses the
     * same animations as moving back a page.
     */
    private void showNextOut() {
        WmLog.d(TAG, "Left <- Right");

        viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_right_in", "anim"));
        viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_right_out", "anim"));
        viewFlipper.showNext();
    }

    private void showPrevIn() {
        WmLog.d(TAG, "Left <- Right");

        viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_right_in", "anim"));
        viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_right_out", "anim"));
        viewFlipper.showPrevious();
    }

    private void showPrevOut() {
        WmLog.d(TAG, "Left -> Right");

        viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_left_in", "anim"));
        viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_promotion_ui_slide_left_out", "anim"));
        viewFlipper.showPrevious();
    }

    /**
     * A single page never flips. Removing any pending task first means repeated calls leave
     * exactly one task queued.
     */
    private void startFlipping() {
        WmLog.d(TAG, "startFlipping");
        if (viewFlipper.getChildCount() > 1) {
            flipHandler.removeCallbacks(flipTask);
            flipHandler.postDelayed(flipTask, DEFAULT_FLIP_INTERVAL);
        }
    }

    private void stopFlipping() {
        WmLog.d(TAG, "stopFlipping");
        flipHandler.removeCallbacks(flipTask);
    }

    /**
     * Relies on the list and the flipper children sharing order and size.
     */
    private PromotionData getDisplayPromotionData() {
        int displayedChildIndex = viewFlipper.getDisplayedChild();
        WmLog.d(TAG, "getDisplayPromotionData: " + displayedChildIndex);
        return promotionDataList.get(displayedChildIndex);
    }

    private void updatePageText() {
        int displayedChildIndex = viewFlipper.getDisplayedChild();
        int totalChildView = viewFlipper.getChildCount();
        WmLog.d(TAG, "updatePageText: " + displayedChildIndex + " " + totalChildView);
        // With one page the arrows and counter are hidden. Otherwise the counter is one-based: the
        // second of three pages shows 2 and /3.
        if (totalChildView == 1) {
            leftImageView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.GONE);
            pageTextContainerView.setVisibility(View.GONE);
        } else {
            currentPageTextView.setText(String.format("%d", displayedChildIndex + 1));
            totalPageTextView.setText(String.format("/%d", totalChildView));
            if (displayedChildIndex == 0) {
                leftImageView.setVisibility(View.GONE);
                rightImageView.setVisibility(View.VISIBLE);
            } else if (displayedChildIndex == totalChildView - 1) {
                leftImageView.setVisibility(View.VISIBLE);
                rightImageView.setVisibility(View.GONE);
            } else {
                leftImageView.setVisibility(View.VISIBLE);
                rightImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMoreButton() {
        // The listener captures the current page's promotion, so this must run after every page
        // change or the button would open the previous page's promotion.
        final PromotionData promotionData = getDisplayPromotionData();
        final WmPromotionExpose.WmPromotionRunType runType = promotionData.getPromotionExpose().getRunType();
        String linkUrl = promotionData.getPromotionExpose().getLinkUrl();
        // Only browser promotions with a non-empty link get the button; it is hidden and its
        // listener cleared otherwise.
        if (runType == WmPromotionExpose.WmPromotionRunType.WM_PROMOTION_RUN_BROWSER && !TextUtils.isEmpty(linkUrl)) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promotionData.handleOnClickEvent(activity);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
            moreButton.setOnClickListener(null);
        }
    }

    /**
     * Example: shown ids 10, 11, 12 and refreshed ids 11, 12, 13 leave 10 as deprecated, so its
     * page and entry are removed; id 13 is not added, since this method only removes.
     */
    private void onRefreshPromotion(WmPromotion promotion) {
        // refresh finished. remove promotions that are no longer exposed
        List<Long> curPromotionIdList = new ArrayList<>();
        for (PromotionData promotionData : promotionDataList) {
            curPromotionIdList.add(promotionData.getPromotionExpose().getPromotionId());
        }

        List<WmPromotionExpose> popupExposeList = promotion.getPopupExposeList();
        List<Long> refreshPromotionIdList = new ArrayList<>();
        for (WmPromotionExpose expose : popupExposeList) {
            refreshPromotionIdList.add(expose.getPromotionId());
        }

        List<Long> deprecatedPromotionIdList = new ArrayList<>(curPromotionIdList);
        deprecatedPromotionIdList.removeAll(refreshPromotionIdList);
        WmLog.d(TAG, "onResume: remainIdList: " + deprecatedPromotionIdList);

        List<PromotionData> deprecatedDataList = new ArrayList<>();
        // The inner loop stops at the first match, so each deprecated id removes at most one
        // entry.
        for (Long removeId : deprecatedPromotionIdList) {
            for (PromotionData promotionData : promotionDataList) {
                if (removeId == promotionData.getPromotionExpose().getPromotionId()) {
                    WmLog.d(TAG, "onResume: this promotion will be removed: " + promotionData.getPromotionExpose());
                    deprecatedDataList.add(promotionData);
                    break;
                }
            }
        }

        for (PromotionData promotionData : deprecatedDataList) {
            View removeView = viewFlipper.findViewWithTag(promotionData);
            if (removeView == null) {
                WmLog.e(TAG, "removeView not found");
            }
            // The page and its list entry are removed together to keep indexes aligned with the
            // flipper children.
            viewFlipper.removeView(removeView);
            promotionDataList.remove(promotionData);

            WmLog.d(TAG, "onResume: this promotion has been removed: " + promotionData.getPromotionExpose());
        }

        // If every promotion is gone the dialog closes; otherwise the controls and timer are
        // refreshed for whichever page the flipper now shows.
        if (promotionDataList.size() == 0) {
            dismiss();
        } else {
            updateMoreButton();
            updatePageText();
            startFlipping();
        }
    }
}
