package com.teltarix.common;

public final class R {
    private R() {
    }

    public static final class style {
        public static int Theme_AppCompat_Translucent_NoActionBar = 2131886655;
        public static int Theme_AppCompat_Translucent_NoActionBar_Fullscreen = 2131886656;

        private style() {
        }
    }
}
