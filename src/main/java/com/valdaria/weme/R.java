package com.valdaria.weme;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int weme_promotion_ui_slide_left_in = 2130772018;
        public static int weme_promotion_ui_slide_left_out = 2130772019;
        public static int weme_promotion_ui_slide_right_in = 2130772020;
        public static int weme_promotion_ui_slide_right_out = 2130772021;

        private anim() {
        }
    }

    public static final class color {
        public static int weme_promotion_ui_banner_line = 2131100510;
        public static int weme_promotion_ui_ending_popup_bg = 2131100511;
        public static int weme_promotion_ui_ending_popup_frame = 2131100512;
        public static int weme_promotion_ui_popup_bg = 2131100513;
        public static int weme_promotion_ui_popup_frame = 2131100514;
        public static int weme_promotion_ui_station_empty_text_color = 2131100515;
        public static int weme_promotion_ui_station_expose_meesage_text_color = 2131100516;
        public static int weme_promotion_ui_station_game_name_text_color = 2131100517;
        public static int weme_promotion_ui_station_gift_button_text_color = 2131100518;
        public static int weme_promotion_ui_station_reward_description_text_color = 2131100519;
        public static int weme_promotion_ui_station_reward_message_text_color = 2131100520;
        public static int weme_promotion_ui_station_title_text_color = 2131100521;

        private color() {
        }
    }

    public static final class drawable {
        public static int rounded_screen_background = 2131231108;
        public static int weme_platform_view_dialog_topbar_bg = 2131231114;
        public static int weme_platform_view_dialog_topbar_close_button = 2131231115;
        public static int weme_promotion_ui_banner_close = 2131231116;
        public static int weme_promotion_ui_banner_close_bg = 2131231117;
        public static int weme_promotion_ui_ending_popup_bg = 2131231118;
        public static int weme_promotion_ui_ending_popup_button_bg = 2131231119;
        public static int weme_promotion_ui_ending_popup_close_bg = 2131231120;
        public static int weme_promotion_ui_ending_popup_default_land = 2131231121;
        public static int weme_promotion_ui_ending_popup_default_port = 2131231122;
        public static int weme_promotion_ui_popup_bottom_bg = 2131231123;
        public static int weme_promotion_ui_popup_close_bg = 2131231124;
        public static int weme_promotion_ui_popup_left_button = 2131231125;
        public static int weme_promotion_ui_popup_more_bg = 2131231126;
        public static int weme_promotion_ui_popup_page_bg = 2131231127;
        public static int weme_promotion_ui_popup_right_button = 2131231128;
        public static int weme_promotion_ui_popup_today_checkbox = 2131231129;
        public static int weme_promotion_ui_popup_today_checkbox_bg = 2131231130;
        public static int weme_promotion_ui_popup_today_checkbox_true = 2131231131;
        public static int weme_promotion_ui_station_empty_bg = 2131231132;
        public static int weme_promotion_ui_station_gift_button_bg = 2131231133;
        public static int weme_promotion_ui_station_header_bg = 2131231134;
        public static int weme_promotion_ui_station_header_bi_brand = 2131231135;
        public static int weme_promotion_ui_station_header_close_button = 2131231136;
        public static int wemesdk_dialog_topbar_bg = 2131231137;
        public static int wemesdk_dialog_topbar_close_button = 2131231138;

        private drawable() {
        }
    }

    public static final class id {
        public static int banner_view_conatiner = 2131296353;
        public static int image_container = 2131296534;
        public static int weme_promotion_ui_ending_popup_banner_imageview = 2131296930;
        public static int weme_promotion_ui_ending_popup_close_button = 2131296931;
        public static int weme_promotion_ui_ending_popup_container = 2131296932;
        public static int weme_promotion_ui_ending_popup_exit_button = 2131296933;
        public static int weme_promotion_ui_ending_popup_frame = 2131296934;
        public static int weme_promotion_ui_ending_popup_othergames_button = 2131296935;
        public static int weme_promotion_ui_popup_bottom = 2131296936;
        public static int weme_promotion_ui_popup_close_button = 2131296937;
        public static int weme_promotion_ui_popup_container = 2131296938;
        public static int weme_promotion_ui_popup_current_page_textview = 2131296939;
        public static int weme_promotion_ui_popup_image_viewflipper = 2131296940;
        public static int weme_promotion_ui_popup_left_button = 2131296941;
        public static int weme_promotion_ui_popup_more_button = 2131296942;
        public static int weme_promotion_ui_popup_page_container = 2131296943;
        public static int weme_promotion_ui_popup_right_button = 2131296944;
        public static int weme_promotion_ui_popup_today_checkbox = 2131296945;
        public static int weme_promotion_ui_popup_today_textview = 2131296946;
        public static int weme_promotion_ui_popup_total_page_textview = 2131296947;
        public static int weme_promotion_ui_station_bi_brand = 2131296948;
        public static int weme_promotion_ui_station_close = 2131296949;
        public static int weme_promotion_ui_station_expose_message = 2131296950;
        public static int weme_promotion_ui_station_game_name = 2131296951;
        public static int weme_promotion_ui_station_gift_button = 2131296952;
        public static int weme_promotion_ui_station_icon = 2131296953;
        public static int weme_promotion_ui_station_reward_description = 2131296954;
        public static int weme_promotion_ui_station_reward_message = 2131296955;
        public static int weme_promotion_ui_station_title = 2131296956;

        private id() {
        }
    }

    public static final class layout {
        public static int weme_platform_view_dialog = 2131493037;
        public static int weme_promotion_ui_banner_land = 2131493038;
        public static int weme_promotion_ui_banner_port = 2131493039;
        public static int weme_promotion_ui_ending_popup_land = 2131493040;
        public static int weme_promotion_ui_ending_popup_port = 2131493041;
        public static int weme_promotion_ui_popup_land = 2131493042;
        public static int weme_promotion_ui_popup_port = 2131493043;
        public static int weme_promotion_ui_station_header = 2131493044;
        public static int weme_promotion_ui_station_item = 2131493045;
        public static int weme_promotion_ui_station_list_dialog = 2131493046;
        public static int wemesdk_agreement_dialog = 2131493047;
        public static int wemesdk_dialog = 2131493048;

        private layout() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886092;
        public static int weme_promotion_ui_text_shadowwhite = 2131887255;
        public static int weme_station_promotion_window_animations = 2131887256;

        private style() {
        }
    }

    public static final class xml {
        public static int weme_sdk_version = 2132017156;
        public static int wm_oauth = 2132017157;
        public static int wm_server_list = 2132017158;

        private xml() {
        }
    }
}
