/*
 * Back-press handler that is enabled from construction and reports a Cancelled ClientError to the
 * host through its a method, but only when the host's fragment back stack is empty.
 */
package com.kakao.sdk.friend.core.l;

import androidx.activity.OnBackPressedCallback;

import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

public final class a_2 extends OnBackPressedCallback {
    public final c a;

    public a_2(c hostActivity) {
        super(true);
        this.a = hostActivity;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        if (this.a.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.a.a(new ClientError(ClientErrorCause.Cancelled, "cancelled."));
        }
    }
}
