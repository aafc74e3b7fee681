/*
 * Shows a WebView inside a full-screen FrameLayout added over the given activity, placed at a
 * pixel rectangle, and lets callers load a URL into it or remove it. setActivity must run first,
 * because every method uses m_activity. Each view change is posted to the UI thread with
 * runOnUiThread.
 */
package com.lx.restoria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class LxWebView {
    private static LxWebView m_instance = null;
    private static Activity m_activity = null;

    private FrameLayout sLayout;
    static WebView mWebView;

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    /**
     * Returns a lazily created single instance typed as Object, so callers must cast it.
     */
    public static Object getLxWebView() {
        if (m_instance == null)
            m_instance = new LxWebView();
        return m_instance;
    }

    public void displayWebView(int x, int y, int width, int height) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call makes a new WebView and adds it to the layout, while mWebView keeps
                // only the newest; updateURL and removeWebView act on that one alone.
                mWebView = new WebView(m_activity);
                // Add Root Layout if doesn't exist
                if (sLayout == null)
                {
                    sLayout = new FrameLayout(m_activity);
                    m_activity.addContentView(sLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                }

                // Add WebView to Root Layout
                sLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));

                FrameLayout.LayoutParams layoutParams = getLayoutParams(x, y, width, height);

                mWebView.setLayoutParams(layoutParams);

                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Returning false lets the WebView load clicked links itself instead of
                        // handing them to another app.
                        return false;
                    }
                });
            }
        });
    }

    private FrameLayout.LayoutParams getLayoutParams(int _x, int _y, int _width, int _height)
    {
        WindowManager windowManager = (WindowManager)m_activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //디스플레이에서 상태바 빼고 실제로 보여지는 화면 사이즈, Y 값은 status bar 제외한 사이즈

        Point realSize = new Point();
        // 모드 이름표시 뺀 실제 화면사이즈 Y값은 모드 이름표시 포함한 사이즈
        display.getRealSize(realSize);

        int pwidth = 0;
        int pheight = 0;

        int cutoutSafeArea = 0;

        // A real width larger than the visible width means part of the width is taken, and that
        // difference is added to both the left and right margins.
        if ( realSize.x > size.x ) // 디스플레이의 컷아웃영역이 width에 있다.
        {
            cutoutSafeArea = realSize.x - size.x;
        }

        // adjust
        int wfRight = realSize.x - (_width + _x);

        // 상하는 상태바, 모드이름표시 기본설정을 사용
        int wfBottom = realSize.y - (_height + _y);

        pwidth = ViewGroup.LayoutParams.FILL_PARENT;
        pheight = ViewGroup.LayoutParams.FILL_PARENT;

        FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(pwidth, pheight, Gravity.NO_GRAVITY);

        // Margins place the rectangle with y counted from the bottom edge: left is x plus cutout,
        // top is real height minus (height + y), right is real width minus (width + x) plus
        // cutout, and bottom is y. For example, a real size of 2400x1080 with visible width 2280
        // gives a cutout of 120, and x=100, y=50, w=800, h=600 then give margins 220, 430, 1620,
        // 50.
        frameLayoutParam.setMargins(_x + cutoutSafeArea , wfBottom , wfRight + cutoutSafeArea , _y);


        return frameLayoutParam;
    }

    /**
     * displayWebView must have created mWebView before this runnable runs.
     */
    public void updateURL(String url)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    public void removeWebView()
    {
        // Returns at once when nothing was shown. Otherwise it removes and destroys the newest
        // WebView on the UI thread, but keeps sLayout for the next displayWebView.
        if ((sLayout == null) || (mWebView == null)) return;

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // an earlier queued removal may have run already
                if (mWebView == null) return;
                sLayout.removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
        });
    }
}
