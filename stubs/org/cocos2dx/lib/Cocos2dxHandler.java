/*
 * Stand-in for the Cocos2d-x engine's UI handler (org.cocos2dx.lib.Cocos2dxHandler): only the
 * edit-box keyboard closing that the game calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxHandler {
    private final Activity activity;

    public Cocos2dxHandler(Activity activity) {
        this.activity = activity;
    }

    public void closeEditBoxKeyboard() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
