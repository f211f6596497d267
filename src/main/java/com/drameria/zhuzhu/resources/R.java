package com.drameria.zhuzhu.resources;

public final class R {

    private R() {}

    public static final class anim {
        public static final int umcsdk_anim_loading = 2130771968;

        private anim() {}
    }

    public static final class drawable {
        public static final int push = 2131034124;
        public static final int push_small = 2131034125;
        public static final int umcsdk_check_image = 2131034126;
        public static final int umcsdk_load_dot_white = 2131034127;
        public static final int umcsdk_login_btn_bg = 2131034128;
        public static final int umcsdk_mobile_logo = 2131034129;
        public static final int umcsdk_return_bg = 2131034130;
        public static final int umcsdk_shanyan_authbackground = 2131034131;
        public static final int umcsdk_shanyan_btn_normal = 2131034132;
        public static final int umcsdk_shanyan_btn_press = 2131034133;
        public static final int umcsdk_shanyan_loading_bg = 2131034134;
        public static final int umcsdk_shanyan_progress_anim = 2131034135;
        public static final int umcsdk_shanyan_progress_bar_states = 2131034136;
        public static final int umcsdk_uncheck_image = 2131034137;

        private drawable() {}
    }

    public static final class id {
        public static final int getui_big_bigtext_defaultView = 2131099691;
        public static final int getui_big_bigview_defaultView = 2131099692;
        public static final int getui_big_defaultView = 2131099693;
        public static final int getui_big_default_Content = 2131099694;
        public static final int getui_big_imageView_headsup = 2131099695;
        public static final int getui_big_imageView_headsup2 = 2131099696;
        public static final int getui_big_notification = 2131099697;
        public static final int getui_big_notification_content = 2131099698;
        public static final int getui_big_notification_date = 2131099699;
        public static final int getui_big_notification_icon = 2131099700;
        public static final int getui_big_notification_icon2 = 2131099701;
        public static final int getui_big_notification_title = 2131099702;
        public static final int getui_big_notification_title_center = 2131099703;
        public static final int getui_big_text_headsup = 2131099704;
        public static final int getui_bigview_banner = 2131099705;
        public static final int getui_bigview_expanded = 2131099706;
        public static final int getui_headsup_banner = 2131099707;
        public static final int getui_icon_headsup = 2131099708;
        public static final int getui_message_headsup = 2131099709;
        public static final int getui_notification_L = 2131099710;
        public static final int getui_notification_L_context = 2131099711;
        public static final int getui_notification_L_icon = 2131099712;
        public static final int getui_notification_L_line1 = 2131099713;
        public static final int getui_notification_L_line2 = 2131099714;
        public static final int getui_notification_L_line3 = 2131099715;
        public static final int getui_notification_L_right_icon = 2131099716;
        public static final int getui_notification_L_time = 2131099717;
        public static final int getui_notification__style2_title = 2131099718;
        public static final int getui_notification_bg = 2131099719;
        public static final int getui_notification_date = 2131099720;
        public static final int getui_notification_download_L = 2131099721;
        public static final int getui_notification_download_content = 2131099722;
        public static final int getui_notification_download_content_L = 2131099723;
        public static final int getui_notification_download_info_L = 2131099724;
        public static final int getui_notification_download_progressBar_L = 2131099725;
        public static final int getui_notification_download_progressbar = 2131099726;
        public static final int getui_notification_download_title_L = 2131099727;
        public static final int getui_notification_headsup = 2131099728;
        public static final int getui_notification_icon = 2131099729;
        public static final int getui_notification_icon2 = 2131099730;
        public static final int getui_notification_l_layout = 2131099731;
        public static final int getui_notification_style1 = 2131099732;
        public static final int getui_notification_style1_content = 2131099733;
        public static final int getui_notification_style1_title = 2131099734;
        public static final int getui_notification_style2 = 2131099735;
        public static final int getui_notification_style3 = 2131099736;
        public static final int getui_notification_style3_content = 2131099737;
        public static final int getui_notification_style4 = 2131099738;
        public static final int getui_notification_title_L = 2131099739;
        public static final int getui_root_view = 2131099740;
        public static final int getui_time_headsup = 2131099741;
        public static final int getui_title_headsup = 2131099742;
        public static final int shanyan_view_authority_finish = 2131099759;
        public static final int shanyan_view_baseweb_webview = 2131099760;
        public static final int shanyan_view_bt_one_key_login = 2131099761;
        public static final int shanyan_view_identify_tv = 2131099762;
        public static final int shanyan_view_loading = 2131099763;
        public static final int shanyan_view_loading_parent = 2131099764;
        public static final int shanyan_view_log_image = 2131099765;
        public static final int shanyan_view_login_boby = 2131099766;
        public static final int shanyan_view_login_layout = 2131099767;
        public static final int shanyan_view_navigationbar_back = 2131099768;
        public static final int shanyan_view_navigationbar_back_root = 2131099769;
        public static final int shanyan_view_navigationbar_include = 2131099770;
        public static final int shanyan_view_navigationbar_title = 2131099771;
        public static final int shanyan_view_onkeylogin_loading = 2131099772;
        public static final int shanyan_view_privace_cancel = 2131099773;
        public static final int shanyan_view_privacy_checkbox = 2131099774;
        public static final int shanyan_view_privacy_checkbox_rootlayout = 2131099775;
        public static final int shanyan_view_privacy_ensure = 2131099776;
        public static final int shanyan_view_privacy_include = 2131099777;
        public static final int shanyan_view_privacy_text = 2131099778;
        public static final int shanyan_view_shanyan_navigationbar_root = 2131099779;
        public static final int shanyan_view_shanyan_privacy_rootlayout = 2131099780;
        public static final int shanyan_view_slogan = 2131099781;
        public static final int shanyan_view_tv_per_code = 2131099782;

        private id() {}
    }

    public static final class layout {
        public static final int getui_notification = 2131230721;
        public static final int layout_shanyan_dialog_privacy = 2131230722;
        public static final int layout_shanyan_dialog_privacy_land = 2131230723;
        public static final int layout_shanyan_loading_item = 2131230724;
        public static final int layout_shanyan_login = 2131230725;
        public static final int layout_shanyan_navigationbar_item = 2131230726;
        public static final int layout_shanyan_privacy = 2131230727;
        public static final int layout_shanyan_privacy_item = 2131230728;

        private layout() {}
    }

    public static final class raw {
        public static final int keep = 2131427328;

        private raw() {}
    }

    public static final class xml {
        public static final int file_paths = 2131689472;
        public static final int provider_paths = 2131689473;

        private xml() {}
    }
}
