package com.lx.restoria;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon = 2131230929;
        public static int small_icon = 2131231110;

        private drawable() {
        }
    }

    public static final class id {
        public static int relative = 2131296771;
        public static int surface = 2131296851;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_cocos2dx_video = 2131492892;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int kakaointro = 2131755012;
        public static int wmpush = 2131755015;

        private raw() {
        }
    }

    public static final class string {
        public static int PERMISSION_REQ_POPUP_ACCCESS_STORAGE = 2131820544;
        public static int PERMISSION_REQ_POPUP_IMAGE = 2131820545;
        public static int PERMISSION_REQ_POPUP_NOTIFICATIONS = 2131820546;
        public static int PERMISSION_REQ_POPUP_REQUIRED = 2131820547;
        public static int PERMISSION_REQ_POPUP_TITLE = 2131820548;
        public static int app_id = 2131820585;
        public static int app_name = 2131820586;
        public static int button_cancel = 2131820594;
        public static int button_no = 2131820595;
        public static int button_ok = 2131820596;
        public static int button_yes = 2131820597;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820611;
        public static int com_google_firebase_crashlytics_version_control_info = 2131820612;
        public static int default_web_client_id = 2131820658;
        public static int event_push_name = 2131820665;
        public static int exit_game = 2131820666;
        public static int exit_game_title = 2131820667;
        public static int facebook_app_id = 2131820671;
        public static int firebase_database_url = 2131820677;
        public static int game_push_name = 2131820679;
        public static int gcm_defaultSenderId = 2131820680;
        public static int google_api_key = 2131820681;
        public static int google_app_id = 2131820682;
        public static int google_crash_reporting_api_key = 2131820683;
        public static int google_storage_bucket = 2131820684;
        public static int kakao_app_key = 2131820688;
        public static int kakao_scheme = 2131820775;
        public static int kakaolink_host = 2131820780;
        public static int kakaostory_host = 2131820781;
        public static int kakaotalk_host = 2131820782;
        public static int local_push_channel_id = 2131820783;
        public static int not_setup_iabHelper = 2131820891;
        public static int package_name = 2131820894;
        public static int project_id = 2131820902;
        public static int request_permissions_config = 2131820905;
        public static int server_push_channel_id = 2131820919;

        private string() {
        }
    }

    public static final class style {
        public static int AppCompatAlertDialogStyle = 2131886091;

        private style() {
        }
    }
}
