/*
 * Checks the web view the engine lays over the game, and the browser the engine can open.
 * showWebView takes x, y, width and height measured from the bottom-left corner and turns them
 * into FrameLayout margins. requestWebViewUrl loads into that same view, which stays reachable
 * through LxWebView.mWebView until removeWebView detaches it and clears the field.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import host.AppHost;
import host.AppHostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The overlay web view over the game, and the browser. */
@RunWith(AppHostRunner.class)
public class OverlayWebViewTest {
    @Before
    public void launch() throws Exception {
        AppHost.launch();
    }

    @Test
    public void webViewOverTheGameWithItsMarginsThenRemoved() {
        LxCocos2dxGLSurfaceView.showWebView(10, 20, 200, 300);
        WebView webView = LxWebView.mWebView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // the display is 320 x 470: left x, top 470 - (300 + 20), right 320 - (200 + 10), bottom y
        assertEquals(10, params.leftMargin);
        // 470 - (300 + 20) = 150 and 320 - (200 + 10) = 110.
        assertEquals(150, params.topMargin);
        assertEquals(110, params.rightMargin);
        assertEquals(20, params.bottomMargin);

        LxCocos2dxGLSurfaceView.requestWebViewUrl("http://127.0.0.1:18600/notice");
        assertEquals("http://127.0.0.1:18600/notice", shadowOf(webView).getLastLoadedUrl());

        // The parent is taken before removal, because afterwards the view has no parent left to
        // check.
        FrameLayout overlay = (FrameLayout) webView.getParent();
        LxCocos2dxGLSurfaceView.removeWebView();
        assertEquals(0, overlay.getChildCount());
        assertNull(LxWebView.mWebView);
    }

    @Test
    public void browserOpensTheUrlAndIgnoresAnEmptyOne() throws Exception {
        // An app that handles https views is installed so the browser intent can resolve.
        AppHost.installApp("org.example.browser", "https");

        LxCocos2dxGLSurfaceView.openBrowser("");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        LxCocos2dxGLSurfaceView.openBrowser("https://example.com/event");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/event"), opened.getData());
    }
}
