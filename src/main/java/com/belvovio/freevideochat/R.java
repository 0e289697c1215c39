package com.belvovio.freevideochat;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int age = 2130903040;
        public static final int gender = 2130903042;

        private array() {
        }
    }

    public static final class color {
        public static final int accent_yellow = 2131099675;
        public static final int black = 2131099682;
        public static final int colorPrimarySemi = 2131099699;
        public static final int colorWhite = 2131099700;
        public static final int decline_call = 2131099712;
        public static final int decline_call_50 = 2131099713;
        public static final int gradient_center = 2131099768;
        public static final int gradient_end = 2131099769;
        public static final int gradient_start = 2131099770;
        public static final int light_color = 2131099773;
        public static final int main_dark_color = 2131100186;
        public static final int main_light_color = 2131100187;
        public static final int report_button = 2131100410;
        public static final int semi_black = 2131100417;
        public static final int transparent = 2131100426;
        public static final int white = 2131100427;
        public static final int yellow = 2131100428;

        private color() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 2131230841;
        public static final int block_user = 2131230844;
        public static final int boy_profile = 2131230845;
        public static final int circle_corner_light_bg = 2131230856;
        public static final int end_call_vector = 2131230881;
        public static final int girl_profile = 2131230961;
        public static final int gradient_bg = 2131230964;
        public static final int gradient_button = 2131230965;
        public static final int gradient_circle_ring = 2131230966;
        public static final int ic_launcher_background = 2131230971;
        public static final int ic_mic_off_icon = 2131230975;
        public static final int ic_mic_on_icon = 2131230976;
        public static final int ic_switch_camera = 2131230983;
        public static final int report_user = 2131231055;
        public static final int user_icon = 2131231059;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_container = 2131361868;
        public static final int ad_container_end_call = 2131361869;
        public static final int avi_loader = 2131361897;
        public static final int blur_image_view = 2131361905;
        public static final int blur_notice = 2131361906;
        public static final int blur_view = 2131361907;
        public static final int btnAccept = 2131361918;
        public static final int btnBlock = 2131361919;
        public static final int btnCallEnd = 2131361920;
        public static final int btnConnecting = 2131361921;
        public static final int btnContinueCall = 2131361922;
        public static final int btnMic = 2131361923;
        public static final int btnNo = 2131361924;
        public static final int btnReport = 2131361925;
        public static final int btnReportEndCallUI = 2131361926;
        public static final int btnStart = 2131361927;
        public static final int btnSwitchCamera = 2131361928;
        public static final int btnYes = 2131361929;
        public static final int btn_continue = 2131361930;
        public static final int callEndDurationUI = 2131361934;
        public static final int camera = 2131361936;
        public static final int chk1 = 2131361952;
        public static final int chk2 = 2131361953;
        public static final int chk3 = 2131361954;
        public static final int chk4 = 2131361955;
        public static final int chk5 = 2131361956;
        public static final int chk6 = 2131361957;
        public static final int chkTerms = 2131361958;
        public static final int circleView = 2131361960;
        public static final int constraintWaiting = 2131361972;
        public static final int dialog_container = 2131362002;
        public static final int edtDisplayName = 2131362029;
        public static final int fullscreen_video_view = 2131362116;
        public static final int guideLineBottomAppName = 2131362131;
        public static final int guideLineBottomProfilePicture = 2131362132;
        public static final int guideLineCenterVertical = 2131362133;
        public static final int guideLineLoadingBottomHorizontal = 2131362134;
        public static final int guideLineLoadingCenterHorizontal = 2131362135;
        public static final int guideLineLoadingTopHorizontal = 2131362136;
        public static final int guidePages = 2131362137;
        public static final int imgAppIcon = 2131362155;
        public static final int imgUserInfoIcon = 2131362156;
        public static final int linOtherDetail = 2131362176;
        public static final int local_video_layout = 2131362183;
        public static final int pip_video_view = 2131362290;
        public static final int playerView = 2131362291;
        public static final int spinnerAge = 2131362363;
        public static final int spinnerGender = 2131362364;
        public static final int termsPage = 2131362407;
        public static final int txtAppName = 2131362444;
        public static final int txtDuration = 2131362445;
        public static final int txtReportMessage = 2131362446;
        public static final int txtTermsAndPrivacy = 2131362447;
        public static final int txtWarningTitle = 2131362448;
        public static final int userInfoPage = 2131362454;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_call = 2131558428;
        public static final int activity_call_end = 2131558429;
        public static final int activity_main = 2131558430;
        public static final int guide_page = 2131558469;
        public static final int local_video_activity = 2131558470;
        public static final int report_user_dialog = 2131558538;
        public static final int warning_dialog = 2131558544;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_background = 2131689473;
        public static final int ic_launcher_foreground = 2131689474;
        public static final int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int accept = 2131886107;
        public static final int admob_app_id = 2131886108;
        public static final int admob_app_open = 2131886109;
        public static final int admob_banner = 2131886110;
        public static final int admob_interstitial = 2131886111;
        public static final int admob_native = 2131886112;
        public static final int age_error = 2131886113;
        public static final int app_name = 2131886115;
        public static final int block = 2131886117;
        public static final int block_user_message = 2131886118;
        public static final int block_user_title = 2131886119;
        public static final int call_duration_str = 2131886126;
        public static final int common_nbb_action_no = 2131886169;
        public static final int common_nbb_action_yes = 2131886170;
        public static final int common_nbb_terms_of_service_title = 2131886171;
        public static final int connecting = 2131886175;
        public static final int continue_str = 2131886176;
        public static final int disconnect_call = 2131886178;
        public static final int display_name = 2131886179;
        public static final int display_name_error = 2131886180;
        public static final int error_empty_url = 2131886182;
        public static final int error_no_browser_open_url = 2131886184;
        public static final int gender_error = 2131886245;
        public static final int image_description = 2131886248;
        public static final int report_harassment = 2131886376;
        public static final int report_nudity = 2131886377;
        public static final int report_objectionable_content = 2131886378;
        public static final int report_offensive_language = 2131886379;
        public static final int report_others = 2131886380;
        public static final int report_sexual_behaviour = 2131886381;
        public static final int report_success_msg = 2131886382;
        public static final int report_user = 2131886383;
        public static final int report_user_message = 2131886384;
        public static final int report_user_success_message = 2131886385;
        public static final int report_user_title = 2131886386;
        public static final int select_report_reason = 2131886398;
        public static final int start_call = 2131886401;
        public static final int switch_camera = 2131886403;
        public static final int terms_desc_format = 2131886404;
        public static final int toggle_mic = 2131886405;
        public static final int wait_when_connecting = 2131886406;
        public static final int waiting_message = 2131886407;
        public static final int warning_accept_term = 2131886408;
        public static final int warning_msg = 2131886409;
        public static final int warning_title = 2131886410;

        private string() {
        }
    }

    public static final class style {
        public static final int LiveTalk = 2131951935;
        public static final int LiveTalk_ReportText = 2131951936;
        public static final int Theme_LiveTalk = 2131952201;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;

        private xml() {
        }
    }
}
