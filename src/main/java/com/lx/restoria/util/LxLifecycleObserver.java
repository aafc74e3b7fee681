/*
 * Tracks whether the observed lifecycle is started: isForeground turns true on ON_START and false
 * on ON_STOP or ON_DESTROY. The local and server push receivers read it to skip notifications
 * while the app is in the foreground.
 */
package com.lx.restoria.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class LxLifecycleObserver implements LifecycleObserver {

    public static boolean isForeground = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        isForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        isForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onAppDestroyed() {
        isForeground = false;
    }
}
