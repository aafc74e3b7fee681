package com.valdaria.weme;

import static host.Broker.async;
import static host.Broker.code;
import static host.Broker.json;
import static host.Broker.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lx.restoria.LxCocos2dxGLSurfaceView;
import com.lx.restoria.LxDRestaurant;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.ui.DialogManager;
import com.valdaria.weme.web.protocol.WebAppProtocolHandler;

import host.AppHost;
import host.AppHostRunner;
import host.Broker;
import host.Browser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The platform views, and the game's platform web views, on the stand-in's pages. */
@RunWith(AppHostRunner.class)
public class PlatformViewTest {
    private LxDRestaurant activity;

    @Before
    public void launchStartAndLogin() throws Exception {
        activity = AppHost.launch().get();
        async(activity, "weme://start", WemeCoreTest.START);
        async(activity, "weme://login", WemeCoreTest.kakao("1001"));
    }

    /** Shows a view through the broker; the player sends the page's form (or closes the dialog). */
    private JSONObject show(String uri, JSONObject params, String form, String expectedUrlStart) throws Exception {
        // begin returns a Pending, so the dialog can be worked before the answer is awaited.
        Broker.Pending pending = Broker.begin(activity, uri, params);
        // Only the agreement view uses its own WebView tag; every other view uses the common one.
        String tag = uri.endsWith("showAgreementView") ? "wemesdk_agreement_dialog_webview" : "wemesdk_dialog_webview";
        WebView webView = Browser.dialogWebView(tag);
        // The URL itself is the failure message, so a mismatch shows what was loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(expectedUrlStart));
        if (form == null) {
            closeDialog();
        } else {
            Browser.submit(webView, form);
        }
        return pending.await();
    }

    private static void closeDialog() {
        // The latest dialog is the one just shown; its close button is found by tag in the
        // window's view tree.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag("wemesdk_dialog_topbar_close_button").performClick();
        AppHost.idle();
    }

    @Test
    public void agreementIsAskedAndKeptWithItsChoices() throws Exception {
        // Before the agreement is shown it is needed and not yet given.
        assertEquals(true, sync(activity, "wemePlatformView://needAgreement", null).get("agreement"));
        assertEquals(false, sync(activity, "wemePlatformView://checkAgreement", null).get("agreement"));

        // The form answers atNightYn=N and advertisementYn=Y; the getBoolean defaults are the
        // opposite of the expected values, so the asserts pass only if the choices were written to
        // WmPushSetting.
        JSONObject answer = show("wemePlatformView://showAgreementView", null, "done=1&atNightYn=N&advertisementYn=Y",
                "http://127.0.0.1:18600/agreement?returnurl=http://www.return.example/agreement/");
        assertEquals(0, code(answer));
        assertEquals(true, answer.get("agreement"));
        assertEquals(true, sync(activity, "wemePlatformView://checkAgreement", null).get("agreement"));
        assertFalse(activity.getSharedPreferences("WmPushSetting", Context.MODE_PRIVATE).getBoolean("AllowPushAtNight", true));
        assertTrue(activity.getSharedPreferences("WmPushSetting", Context.MODE_PRIVATE).getBoolean("AllowPushAdvertisement", false));

        // setAgreement with false withdraws the agreement again.
        sync(activity, "wemePlatformView://setAgreement", json("{'agreement':false}"));
        assertEquals(false, sync(activity, "wemePlatformView://checkAgreement", null).get("agreement"));
    }

    @Test
    public void eachViewOpensItsPageAndComesBack() throws Exception {
        assertEquals(0, code(show("wemePlatformView://showTermsView", null, "done=1",
                "http://127.0.0.1:18600/terms?returnurl=http://www.vendor.example/sdkreturn")));
        // an earlier user's session cookie is not sent to the platform view
        CookieManager.getInstance().setCookie("http://127.0.0.1:18600", "session=earlier-user");
        // Only the start of the URL is fixed; the view type is appended at its end, as the next
        // assert checks.
        assertEquals(0, code(show("wemePlatformView://showPlatformView", json("{'type':'main'}"), "done=1",
                "http://127.0.0.1:18600/platform?idp=kakao&playerKey=pk-kakao-1001&gameId=restoria-kr&userId=1001&")));
        assertTrue(shadowOf(Browser.lastWebView()).getLastLoadedUrl().endsWith("&viewType=plat"));
        // String.valueOf turns a null cookie into "null", so the check also works when no cookie
        // is left.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie("http://127.0.0.1:18600")).contains("earlier-user"));
        assertEquals(0, code(show("wemePlatformView://showPlatformView", json("{'type':'event','additionalParams':{'tab':'news'}}"), "done=1",
                "http://127.0.0.1:18600/platform?idp=kakao")));
        assertTrue(shadowOf(Browser.lastWebView()).getLastLoadedUrl().endsWith("&viewType=event&tab=news"));
        assertEquals(0, code(show("wemePlatformView://showPaymentstatementView", null, "done=1",
                "http://127.0.0.1:18600/payment/history/restoria/pk-kakao-1001?returnurl=")));

        Broker.Pending invite = Broker.begin(activity, "wemePlatformView://showInviteFriendView", null);
        WebView webView = Browser.dialogWebView("wemesdk_dialog_webview");
        // The invite view loads its full URL with the player key as its only query parameter.
        assertEquals("http://127.0.0.1:18600/invite/en/restoria-kr/aos?playerKey=pk-kakao-1001", shadowOf(webView).getLastLoadedUrl());
        // the page's "copy the link" link
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "invite://copyurl?url=http%3A%2F%2F127.0.0.1%3A18600%2Finvite%2Fc-7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copyurl link's url parameter is URL-decoded before it goes on the clipboard.
        assertEquals("http://127.0.0.1:18600/invite/c-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        closeDialog();
        // Closing the invite dialog still answers with code 0.
        assertEquals(0, code(invite.await()));

        // a page's alert with no button is refused; every call is told to the listeners
        List<ResponseData> handled = Collections.synchronizedList(new ArrayList<>());
        // The listener is removed once the first result arrives, so it gathers only this page's
        // call.
        WebAppProtocolHandler.WebAppProtocolHandleListener listener = handled::add;
        WebAppProtocolHandler.addWebAppProtocolHandleListener(listener);
        Broker.Pending notice = Broker.begin(activity, "wemePlatformView://showWebView", json("{'url':'http://127.0.0.1:18600/notice'}"));
        webView = Browser.dialogWebView("wemesdk_dialog_webview");
        assertEquals("http://127.0.0.1:18600/notice", shadowOf(webView).getLastLoadedUrl());
        // An Alert with numOfButtons=0 is refused with WM_ERR_INVALID_PARAMETER, and that result
        // is passed to the listeners.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weme://Alert?message=hi&numOfButtons=0&callback=done");
        AppHost.waitFor(() -> !handled.isEmpty());
        WebAppProtocolHandler.removeWebAppProtocolHandleListener(listener);
        assertEquals(WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, handled.get(0).getResult().getCode());
        closeDialog();
        assertEquals(0, code(notice.await()));
        // An empty URL is refused before any dialog opens, so the call answers directly.
        assertEquals(WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER, code(async(activity, "wemePlatformView://showWebView", json("{'url':''}"))));
    }

    @Test
    public void aPagesConfirmAndProgressDialogsCanBeClosed() throws Exception {
        Broker.Pending notice = Broker.begin(activity, "wemePlatformView://showWebView", json("{'url':'http://127.0.0.1:18600/notice'}"));
        WebView webView = Browser.dialogWebView("wemesdk_dialog_webview");
        // The page dialog is kept now, because the confirm dialog will become the latest one.
        Dialog page = ShadowDialog.getLatestDialog();
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "http://127.0.0.1:18600/notice", "Leave?", null);
        AppHost.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // DialogManager.closeDialog closes the confirm dialog, while the page dialog stays open
        // for the close below.
        DialogManager.closeDialog();
        AppHost.idle();
        assertFalse(confirm.isShowing());

        // a progress dialog shown again right after a close stays
        DialogManager.showProgressDialog(activity, null, "Loading");
        DialogManager.closeProgressDialog();
        DialogManager.showProgressDialog(activity, null, "Loading again");
        // After idle the second progress dialog is still showing, so the earlier close does not
        // dismiss the one shown after it.
        AppHost.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DialogManager.closeProgressDialog();
        // The page is closed through the dialog kept earlier, since the progress dialog is now the
        // latest.
        page.getWindow().getDecorView().findViewWithTag("wemesdk_dialog_topbar_close_button").performClick();
        assertEquals(0, code(notice.await()));
    }

    @Test
    public void theGamesWebViewsTellTheEngineWhenClosed() throws Exception {
        LxCocos2dxGLSurfaceView.showWebView("http://127.0.0.1:18600/notice");
        assertEquals("http://127.0.0.1:18600/notice", shadowOf(Browser.dialogWebView("wemesdk_dialog_webview")).getLastLoadedUrl());
        closeDialog();
        // Closing the game's web view reports one nativeOnCloseWebView to the engine.
        assertEquals(Arrays.asList("nativeOnCloseWebView()"), AppHost.engineCalls());

        LxCocos2dxGLSurfaceView.showPlatformView("Kim>>>");
        String url = shadowOf(Browser.dialogWebView("wemesdk_dialog_webview")).getLastLoadedUrl();
        assertTrue(url.contains("&viewType=plat&nickName=S2lt"));
        // the name's Base64 holds a '+', which reaches the page as it is
        assertEquals("S2ltPj4+\n", Uri.parse(url).getQueryParameter("nickName"));
        closeDialog();
        // The second close adds a second callback; each close reports once.
        assertEquals(Arrays.asList("nativeOnCloseWebView()", "nativeOnCloseWebView()"), AppHost.engineCalls());
    }
}
