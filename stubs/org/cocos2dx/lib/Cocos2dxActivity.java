/*
 * Stand-in for the Cocos2d-x engine's host activity (org.cocos2dx.lib.Cocos2dxActivity). The engine
 * itself is not rebuilt: this plain Activity makes the game's GL surface view through
 * onCreateView(), shows it, and offers the members the game's Java side uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext;

    protected Cocos2dxHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mHandler = new Cocos2dxHandler(this);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(onCreateView());
        setContentView(frameLayout);
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public static Context getContext() {
        return sContext;
    }
}
