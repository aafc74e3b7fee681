package com.teltarix.kakao;

public final class R {
    private R() {
    }

    public static final class color {
        public static int kakao_sdk_kakao_login_button_bg = 2131099801;
        public static int kakao_sdk_kakao_login_button_highlighted_bg = 2131099802;

        private color() {
        }
    }

    public static final class drawable {
        public static int login_kakao_account_icon = 2131231019;
        public static int login_kakao_btn_x = 2131231020;
        public static int login_kakao_selector_login_button = 2131231021;
        public static int login_kakao_talk_icon = 2131231022;

        private drawable() {
        }
    }

    public static final class id {
        public static int login_close_button = 2131296624;
        public static int login_close_layout = 2131296625;
        public static int login_list_view = 2131296626;
        public static int login_method_icon = 2131296627;
        public static int login_method_layout = 2131296628;
        public static int login_method_text = 2131296629;
        public static int login_title_text = 2131296630;
        public static int message_block_spinner = 2131296661;
        public static int message_block_web_view = 2131296662;

        private id() {
        }
    }

    public static final class layout {
        public static int kakao_game_kakao_login_dialog = 2131492922;
        public static int kakao_game_kakao_login_item = 2131492923;
        public static int kakao_game_message_block_dialog = 2131492924;

        private layout() {
        }
    }

    public static final class string {
        public static int com_kakao_kakaotalk_account = 2131820636;
        public static int com_kakao_other_kakaoaccount = 2131820637;
        public static int zinny_sdk_invitation_button_cancel = 2131820959;
        public static int zinny_sdk_invitation_button_ok = 2131820960;
        public static int zinny_sdk_invitation_title = 2131820961;
        public static int zinny_sdk_kakao_log_in_text = 2131820966;
        public static int zinny_sdk_multi_invitation_message = 2131820968;
        public static int zinny_sdk_reach_kakao_age_check_failed = 2131820995;
        public static int zinny_sdk_reach_kakao_age_check_guide = 2131820996;
        public static int zinny_sdk_reach_kakao_age_limit = 2131820997;
        public static int zinny_sdk_single_invitation_message = 2131821001;
        public static int zinny_sdk_unavailable_button_ok = 2131821002;
        public static int zinny_sdk_unavailable_message = 2131821003;
        public static int zinny_sdk_unavailable_title = 2131821004;

        private string() {
        }
    }

    public static final class style {
        public static int KakaoLoginSelectDialog = 2131886378;

        private style() {
        }
    }
}
