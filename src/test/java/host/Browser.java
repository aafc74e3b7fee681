package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the browser of the SDK's web dialogs: Robolectric's WebView loads nothing, so the page is
 * fetched here, its form is sent as the user fills it, and each redirect goes to the WebView's
 * client the way a WebView hands it on.
 */
public final class Browser {
    private static WebView last;

    private Browser() {
    }

    /** The WebView dialogWebView found last. */
    public static WebView lastWebView() {
        return last;
    }

    /** The WebView of the dialog shown last, found by the layout's tag. */
    public static WebView dialogWebView(String tag) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            AppHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView().findViewWithTag(tag);
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                last = (WebView) view;
                return last;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no web dialog " + tag);
    }

    /** Sends the page's form with these fields ("user=..." or "deny=1") and follows where it leads. */
    public static void submit(WebView webView, String formFields) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        url += (url.contains("?") ? "&" : "?") + formFields;
        while (url != null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location == null || shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
                return;
            }
            webView.loadUrl(location);
            url = location;
        }
    }
}
