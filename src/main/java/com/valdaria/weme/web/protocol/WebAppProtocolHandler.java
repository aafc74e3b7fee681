/*
 * Base class for the web-app protocol. Its handle method runs a subclass's handleInternal, then
 * turns the result into a javascript: URL that calls the page's callback with the result code and
 * response. Every outcome, failures included, is passed to the registered listeners before it is
 * returned. The listener list is static and shared by all handlers, so a registration covers every
 * subclass.
 */
package com.valdaria.weme.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class WebAppProtocolHandler {

    /**
     * Error domain that subclasses pass to WmError when building their results.
     */
    protected static final String DOMAIN = "WebAppProtocol";

    private static final String TAG = "WebAppProtocolHandler";

    private static final List<WebAppProtocolHandleListener> listenerList = new ArrayList<WebAppProtocolHandleListener>();

    /**
     * It is final so subclasses can only change handleInternal, which keeps callback building,
     * error mapping and listener notification the same for all of them.
     */
    public final ResponseData handle(WebView webView, Uri uri) {
        try {
            ResponseData responseData = handleInternal(webView, uri);

            String javaScriptUrl = null;
            String callback = uri.getQueryParameter("callback");
            // Without a callback query parameter the returned response is null, and only the
            // result is passed on.
            if (callback != null) {
                // The name is spliced into script text, so it must be a dotted identifier path;
                // otherwise the exception is caught below, after handleInternal has already run
                // and done its work.
                if (!isCallbackName(callback)) {
                    throw new IllegalArgumentException("invalid callback function name");
                }
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:");
                sb.append(callback);
                sb.append("(");
                // For example, callback "app.onDone" with the string response "[true,false]"
                // builds "javascript:app.onDone(" + code + ",[true,false])".
                sb.append(responseData.getResult().getCode());

                Object response = responseData.getResponse();
                if (response != null) {
                    // Each array element becomes its own quoted, encoded argument, while a plain
                    // String is appended as it is, so a subclass must already format it as valid
                    // script.
                    if (response instanceof String[]) {
                        String[] values = (String[]) response;
                        for (String value : values) {
                            sb.append(",");
                            sb.append("\"");
                            sb.append(StringUtil.getDefaultEncodingString(value));
                            sb.append("\"");
                        }

                    } else if (response instanceof String) {
                        sb.append(",");
                        sb.append(response);
                    } else {
                        sb.append(",");
                        sb.append(response.toString());
                    }
                }
                sb.append(")");
                javaScriptUrl = sb.toString();
            } else {
                WmLog.d(TAG, "callback function is not exist");
            }

            WmLog.d(TAG, "return javaScript: " + javaScriptUrl);
            return notifyHandle(new ResponseData(responseData.getResult(), javaScriptUrl));

        } catch (Exception e) {
            WmLog.e(TAG, e.toString(), e);
            // Any exception, whether from parsing in a subclass or from a bad callback name,
            // becomes an invalid-parameter result with no script.
            return notifyHandle(new ResponseData(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER)));
        }
    }

    private static ResponseData notifyHandle(ResponseData responseData) {
        List<WebAppProtocolHandleListener> listeners;
        synchronized (listenerList) {
            // Copying under the lock lets listeners run without holding it, and lets a listener
            // add or remove listeners during its callback without disturbing this loop.
            listeners = new ArrayList<WebAppProtocolHandleListener>(listenerList);
        }
        for (WebAppProtocolHandleListener listener : listeners) {
            listener.onHandle(responseData);
        }
        return responseData;
    }

    protected abstract ResponseData handleInternal(WebView webView, Uri uri);

    private static boolean isCallbackName(String name) {
        // The -1 limit keeps trailing empty pieces, so "a." and "a..b" fail the empty-part check;
        // "window.cb" passes and "cb(1)" fails on '('.
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void addWebAppProtocolHandleListener(
            WebAppProtocolHandleListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public static void removeWebAppProtocolHandleListener(
            WebAppProtocolHandleListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    /**
     * It notifies the call of the webAppProtocol
     */
    public static interface WebAppProtocolHandleListener {
        public void onHandle(ResponseData responseData);
    }
}
