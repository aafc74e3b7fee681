package com.kakao.sdk.v2.partner.user;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131820586;

        private string() {
        }
    }
}
