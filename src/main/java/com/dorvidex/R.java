package com.dorvidex;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int notification_icon_color = 2131100721;
        public static int transparent = 2131100782;
    }

    public static final class drawable {
        private drawable() {}

        public static int extensions_seblauauth_app_assets_images_appleblack = 2131230920;
        public static int extensions_seblauauth_app_assets_images_applewhite = 2131230921;
        public static int extensions_seblauauth_app_assets_images_consent_screen_icon = 2131230922;
        public static int extensions_seblauauth_app_assets_images_defaultprofilepicture = 2131230923;
        public static int extensions_seblauauth_app_assets_images_mueller_logo = 2131230924;
        public static int extensions_seblaucamera_app_assets_images_focusframe = 2131230925;
        public static int extensions_seblaucoreui_app_lib_reactnativecheckbox_img_ic_check_box = 2131230926;
        public static int extensions_seblaucoreui_app_lib_reactnativecheckbox_img_ic_check_box_outline_blank = 2131230927;
        public static int extensions_seblaucoreui_app_lib_reactnativecheckbox_img_ic_indeterminate_check_box = 2131230928;
        public static int extensions_seblaufacebook_app_assets_images_flogo = 2131230929;
        public static int extensions_seblaugooglesignin_app_assets_images_glogo = 2131230930;
        public static int extensions_seblauhelloagain_app_assets_images_filter_off = 2131230931;
        public static int extensions_seblauhelloagain_app_assets_images_filter_on = 2131230932;
        public static int extensions_seblauhelloagain_app_assets_images_qrcode = 2131230933;
        public static int extensions_seblauhelloagain_app_assets_images_qrcodescan = 2131230934;
        public static int extensions_seblauhelloagain_app_assets_images_sort_icon = 2131230935;
        public static int extensions_seblauinvoice_app_assets_images_focusframe = 2131230936;
        public static int extensions_seblauinvoice_app_assets_images_invoicefocusframe = 2131230937;
        public static int extensions_seblauinvoice_app_assets_images_invoicetutorial01 = 2131230938;
        public static int extensions_seblauinvoice_app_assets_images_invoicetutorial02 = 2131230939;
        public static int extensions_seblauinvoice_app_assets_images_invoicetutorial03 = 2131230940;
        public static int extensions_seblaulocations_app_assets_data_no_image = 2131230941;
        public static int extensions_seblaulocations_app_assets_images_pindark = 2131230942;
        public static int extensions_seblaulocations_app_assets_images_pinlight = 2131230943;
        public static int extensions_seblaulotterywheel_app_assets_images_arrow = 2131230944;
        public static int extensions_seblauloyalty_app_assets_images_checkboxoff = 2131230945;
        public static int extensions_seblauloyalty_app_assets_images_copyicon = 2131230946;
        public static int extensions_seblauloyalty_app_assets_images_favourite_reward = 2131230947;
        public static int extensions_seblauloyalty_app_assets_images_imagefallback = 2131230948;
        public static int extensions_seblauloyalty_app_assets_images_qrcodeframe = 2131230949;
        public static int extensions_seblauloyalty_app_assets_images_success = 2131230950;
        public static int extensions_seblaumueller_app_assets_images_babyclub = 2131230951;
        public static int extensions_seblaumueller_app_assets_images_blueten = 2131230952;
        public static int extensions_seblaumueller_app_assets_images_bluetenframe = 2131230953;
        public static int extensions_shoutemapplication_app_assets_images_pindark = 2131230954;
        public static int extensions_shoutemapplication_app_assets_images_pinlight = 2131230955;
        public static int extensions_shoutemlayouts_app_assets_noimageplaceholder = 2131230956;
        public static int extensions_shoutemnavigation_app_assets_images_missing_icon = 2131230957;
        public static int ic_notification = 2131230982;
        public static int node_modules_reactnativecountrypickermodal_lib_assets_images_close = 2131231058;
        public static int node_modules_reactnativecountrypickermodal_lib_assets_images_closeios = 2131231059;
        public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 2131231060;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231061;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231062;
        public static int node_modules_ixlazo_ui_assets_images_transparent = 2131231063;
        public static int rn_edit_text_material = 2131231083;
        public static int splash = 2131231089;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 2131427398;
    }

    public static final class layout {
        private layout() {}

        public static int launch_screen = 2131558473;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131689472;
        public static int app_icon_round = 2131689473;
    }

    public static final class raw {
        private raw() {}

        public static int keep = 2131820548;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886112;
        public static int default_web_client_id = 2131886235;
        public static int facebook_app_id = 2131886242;
        public static int facebook_client_token = 2131886243;
        public static int firebase_database_url = 2131886255;
        public static int gcm_defaultSenderId = 2131886256;
        public static int google_api_key = 2131886260;
        public static int google_app_id = 2131886261;
        public static int google_crash_reporting_api_key = 2131886262;
        public static int google_storage_bucket = 2131886263;
        public static int project_id = 2131886403;
        public static int react_native_dev_server_ip = 2131886405;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131951629;
        public static int SplashScreen_SplashAnimation = 2131952092;
        public static int SplashScreen_SplashTheme = 2131952093;
    }
}
