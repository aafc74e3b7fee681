/*
 * Runs the promotion features against the test server's data, with each test starting with a
 * logged-in player. The broker's promotion URIs are checked together with the log bodies they
 * post. The popup, banner, station and ending-popup screens are driven through their view tags.
 * Callbacks fill AtomicReferences that await() polls while idling the host, and ids() reads back
 * the request bodies the server recorded, so each log can be checked by its promotion ids.
 */
package com.valdaria.weme;

import static host.Broker.async;
import static host.Broker.code;
import static host.Broker.json;
import static host.Broker.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lx.restoria.LxDRestaurant;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotionEndingPopup;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.promotion.WmPromotionExpose.WmPromotionDisplayOrientation;
import com.valdaria.weme.promotion.ui.WmPromotionUI;

import host.AppHost;
import host.AppHostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TonicServer;

/** Promotions from the broker and the WmPromotionUI screens, on the stand-in's data. */
@RunWith(AppHostRunner.class)
public class PromotionTest {
    /**
     * Every show call in this class passes this orientation.
     */
    private static final WmPromotionDisplayOrientation PORTRAIT = WmPromotionDisplayOrientation.WM_PROMOTION_DISPLAY_ORIENTATION_PORTRAIT;
    private LxDRestaurant activity;
    /**
     * Records the request bodies the server receives, grouped by URI; ids() reads them.
     */
    private TonicServer tonic;

    /**
     * The order matters: the host activity first, then the server, then the core start, then a
     * login as player 1001. Every test assumes that player is logged in, although neither result
     * is checked here.
     */
    @Before
    public void launchStartAndLogin() throws Exception {
        activity = AppHost.launch().get();
        tonic = StandInServer.start().tonic;
        async(activity, "weme://start", WemeCoreTest.START);
        async(activity, "weme://login", WemeCoreTest.kakao("1001"));
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 s in all, idling the host each time so
     * that callbacks posted to the main looper can run. It returns null if nothing was set in
     * time, so a caller that uses the result fails there instead of hanging.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    /**
     * The load error is ignored, so a failed or timed-out load gives null.
     */
    private WmPromotion promotion() throws InterruptedException {
        AtomicReference<WmPromotion> promotion = new AtomicReference<>();
        WmPromotion.getPromotion((error, loaded) -> promotion.set(loaded));
        return await(promotion);
    }

    /**
     * The callback passed in is a method reference that stores the WmError it receives. The test
     * can then show a screen inline and get the show result back in one expression.
     */
    private static WmError shown(java.util.function.Consumer<WmPromotionUI.WmPromotionUICallback> show) throws InterruptedException {
        AtomicReference<WmError> shown = new AtomicReference<>();
        show.accept(shown::set);
        return await(shown);
    }

    /**
     * Flattens one field across every body recorded under uriPrefix: a list value is spread out
     * and any other value is added as is. For example, bodies {promoIds:[101,201]} and
     * {promoIds:[102]} give [101, 201, 102]. A body without the field adds null. JSON numbers come
     * back as Long, which is why the tests compare with 101L.
     */
    private List<Object> ids(String uriPrefix, String field) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> body : tonic.bodies(uriPrefix)) {
            Object value = body.get(field);
            if (value instanceof List) {
                ids.addAll((List<?>) value);
            } else {
                ids.add(value);
            }
        }
        return ids;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void brokerPromotionsTheirLogsAndClosing() throws Exception {
        // This player's data holds 6 exposures and 2 completions.
        JSONObject promotion = (JSONObject) async(activity, "weme://promotion", null).get("promotion");
        assertEquals(6, ((List<?>) promotion.get("exposeList")).size());
        assertEquals(2, ((List<?>) promotion.get("completeList")).size());
        // The login action logs are posted in the background, so the test waits until both the
        // login and the first-login actions have arrived.
        AppHost.waitFor(() -> ids("promotion://whitewine/2.0/action/", "actionCode").containsAll(Arrays.asList("login", "firstlogin")));

        assertEquals(0, code(async(activity, "weme://sendPromotionExposeLogs", json("{'promoIds':[101,201]}"))));
        // The expose log carries the ids sent to the broker back to the server.
        assertTrue(ids("promotion://whitewine/2.0/expose/", "promoIds").containsAll(Arrays.asList(101L, 201L)));
        assertEquals(0, code(async(activity, "weme://sendPromotionClickedBI", json("{'promotionId':301}"))));
        // An id the server does not know gives that status code back as the broker code.
        assertEquals(404, code(async(activity, "weme://sendPromotionClickedBI", json("{'promotionId':999}"))));

        // Closing 901 takes it out of the completion list after a refresh, from 2 entries to 1,
        // and closing the same id again gets 404.
        assertEquals(0, code(async(activity, "weme://closePromotion", json("{'promotionId':901}"))));
        promotion = (JSONObject) async(activity, "weme://refreshPromotion", null).get("promotion");
        assertEquals(1, ((List<?>) promotion.get("completeList")).size());
        assertEquals(404, code(async(activity, "weme://closePromotion", json("{'promotionId':901}"))));

        // The ending popup's banner is exposure 401, and expiring it is a synchronous broker call.
        JSONObject ending = (JSONObject) async(activity, "weme://endingPopupPromotion", null).get("endingPopupPromotion");
        assertEquals(401L, ((Map<String, Object>) ending.get("endingBannerInfo")).get("exposeId"));
        assertEquals(0, code(sync(activity, "weme://expireEndingPopupPromotion", null)));
    }

    @Test
    public void popupPagesMoreButtonAndNotToday() throws Exception {
        // The show result arrives before the dialog is looked up, and the idle lets the dialog
        // attach its views.
        assertTrue(shown(cb -> WmPromotionUI.showPopupPromotion(activity, PORTRAIT,
                WmPromotionUI.WmPromotionPopupExposeStyle.WM_PROMOTION_POPUP_EXPOSE_STYLE_SINGLE_POPUP, cb)).isSuccess());
        AppHost.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        View content = popup.getWindow().getDecorView();
        ViewFlipper pages = content.findViewWithTag("weme_promotion_ui_popup_image_viewflipper");
        // One page per popup image in the data; each page's bitmap has to be loaded for the check
        // below.
        assertEquals(2, pages.getChildCount());
        assertNotNull(((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap());
        // The total-pages label holds only the slash and the count.
        assertEquals("/2", ((TextView) content.findViewWithTag("weme_promotion_ui_popup_total_page_textview")).getText().toString());
        Button more = content.findViewWithTag("weme_promotion_ui_popup_more_button");
        assertEquals(View.VISIBLE, more.getVisibility());

        // the second page opens a web view, so it has no "more"
        content.findViewWithTag("weme_promotion_ui_popup_right_button").performClick();
        assertEquals("2", ((TextView) content.findViewWithTag("weme_promotion_ui_popup_current_page_textview")).getText().toString());
        assertEquals(View.GONE, more.getVisibility());
        // Turning to the second page logs its exposure (102) next to that of the first page (101).
        AppHost.waitFor(() -> ids("promotion://whitewine/2.0/expose/", "promoIds").containsAll(Arrays.asList(101L, 102L)));

        ((CheckBox) content.findViewWithTag("weme_promotion_ui_popup_today_checkbox")).setChecked(true);
        content.findViewWithTag("weme_promotion_ui_popup_close_button").performClick();
        assertFalse(popup.isShowing());
        assertEquals(WmError.WmErrorCode.WM_ERR_NOT_VALID_PROMOTION, shown(cb -> WmPromotionUI.showPopupPromotion(activity, PORTRAIT,
                WmPromotionUI.WmPromotionPopupExposeStyle.WM_PROMOTION_POPUP_EXPOSE_STYLE_SINGLE_POPUP, cb)).getCode());

        // another player ticks the box while a new start, without a network, leaves no core
        async(activity, "weme://login", WemeCoreTest.kakao("1002"));
        // The tick belonged to player 1001, so player 1002 gets the popup again.
        assertTrue(shown(cb -> WmPromotionUI.showPopupPromotion(activity, PORTRAIT,
                WmPromotionUI.WmPromotionPopupExposeStyle.WM_PROMOTION_POPUP_EXPOSE_STYLE_SINGLE_POPUP, cb)).isSuccess());
        AppHost.idle();
        popup = ShadowDialog.getLatestDialog();
        // The active network is removed only around the start, which must then fail, and is put
        // back before the close.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertNotEquals(0, code(async(activity, "weme://start", WemeCoreTest.START)));
        shadowOf(network).setActiveNetworkInfo(active);
        ((CheckBox) popup.getWindow().getDecorView().findViewWithTag("weme_promotion_ui_popup_today_checkbox")).setChecked(true);
        popup.getWindow().getDecorView().findViewWithTag("weme_promotion_ui_popup_close_button").performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void bannersAtTheTopAndTheBottomAndTheirClick() throws Exception {
        // Each banner is shown alone, wrapped in a new mutable list.
        List<WmPromotionExpose> banners = promotion().getBannerExposeList();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (WmPromotionExpose banner : banners) {
            assertTrue(shown(cb -> WmPromotionUI.showBannerPromotion(activity, new ArrayList<>(Arrays.asList(banner)), PORTRAIT, cb)).isSuccess());
            View shown = content.findViewWithTag("banner_view_conatiner");
            // A top banner hides its top line and shows its bottom line; a bottom banner does the
            // opposite.
            boolean top = banner.getBannerPosition() == WmPromotionExpose.WmPromotionBannerPosition.WM_PROMOTION_BANNER_POSITION_TOP;
            assertEquals(top ? View.GONE : View.VISIBLE, shown.findViewWithTag("com.valdaria.weme.promotion.ui.banner.topline").getVisibility());
            assertEquals(top ? View.VISIBLE : View.GONE, shown.findViewWithTag("com.valdaria.weme.promotion.ui.banner.bottomline").getVisibility());
            if (top) {
                // gomarket, the game not installed: the store opens, the click is logged
                shown.findViewWithTag("com.valdaria.weme.promotion.ui.banner.image").performClick();
                assertEquals("market://details?id=com.example.skyfarm",
                        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
                // The click log for the top banner carries its promotion id, 201.
                AppHost.waitFor(() -> ids("promotion://whitewine/2.0/click/", "promoId").contains(201L));
            } else {
                // A bottom banner is removed through the API instead of by a click.
                WmPromotionUI.hideBannerPromotion(activity);
            }
            // Both paths must leave no banner container in the content view.
            assertNull(content.findViewWithTag("banner_view_conatiner"));
        }
    }

    @Test
    public void stationListNeedsStorageThenShowsItsGames() throws Exception {
        // Without the storage permissions the station screen refuses to show.
        assertEquals(WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, shown(cb -> WmPromotionUI.showStationPromotion(activity, cb)).getCode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shown(cb -> WmPromotionUI.showStationPromotion(activity, cb)).isSuccess());
        // Lets the station dialog and its list adapter finish their work before the list is read.
        AppHost.settle();
        ListView list = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("weme_promotion_ui_station_list");
        // The shadow makes the ListView create its row views, without which getChildAt would find
        // nothing.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        // Row 1 is the game whose name and reward are checked below.
        View row = list.getChildAt(1);
        assertEquals("Sky Farm", ((TextView) row.findViewWithTag("weme_promotion_ui_station_game_name")).getText().toString());
        assertEquals("100 gems", ((TextView) row.findViewWithTag("weme_promotion_ui_station_reward_message")).getText().toString());
        ImageView icon = row.findViewWithTag("weme_promotion_ui_station_icon");
        // The icon is loaded in the background; this polls up to 100 × 20 ms until a bitmap is
        // set.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // Showing the station logs the exposure of both of its entries.
        AppHost.waitFor(() -> ids("promotion://whitewine/2.0/expose/", "promoIds").containsAll(Arrays.asList(301L, 302L)));
    }

    @Test
    public void endingPopupShowsItsBannerAndCloses() throws Exception {
        // Loads the ending popup that the show call below takes as its argument.
        AtomicReference<WmPromotionEndingPopup> ending = new AtomicReference<>();
        WmPromotionEndingPopup.getEndingPopupPromotion((error, loaded) -> ending.set(loaded));
        AtomicReference<String> clicked = new AtomicReference<>();
        AtomicReference<WmError> shown = new AtomicReference<>();
        // The callback keeps the onShow error and the name of the last button clicked.
        WmPromotionUI.showEndingPopupPromotion(activity, await(ending), PORTRAIT, new WmPromotionUI.WmEndingPopupPromotionUICallback() {
            public void onShow(WmError error) {
                shown.set(error);
            }

            public void onClickClose() {
                clicked.set("close");
            }

            public void onClickOtherGames() {
                clicked.set("other games");
            }

            public void onClickBanner() {
                clicked.set("banner");
            }

            public void onClickExit() {
                clicked.set("exit");
            }
        });
        assertTrue(await(shown).isSuccess());
        ViewGroup content = activity.findViewById(android.R.id.content);
        View popup = content.findViewWithTag("weme_promotion_ui_ending_popup_container");
        ImageView banner = popup.findViewWithTag("weme_promotion_ui_ending_popup_banner_imageview");
        // The loaded bitmap is 320 wide, so half of it is 160.
        assertEquals(160, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() / 2);
        assertEquals(View.VISIBLE, popup.findViewWithTag("weme_promotion_ui_ending_popup_othergames_button").getVisibility());

        // A banner click reports itself and opens a viewer on exposure 401's event page.
        banner.performClick();
        assertEquals("banner", clicked.get());
        assertEquals("http://127.0.0.1:18600/event/401", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Close reports itself and removes the popup container from the content view.
        popup.findViewWithTag("weme_promotion_ui_ending_popup_close_button").performClick();
        assertEquals("close", clicked.get());
        assertNull(content.findViewWithTag("weme_promotion_ui_ending_popup_container"));
    }
}
