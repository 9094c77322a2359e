package com.google.android.exoplayer2.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968631;
        public static final int font = 2130969340;
        public static final int fontProviderAuthority = 2130969342;
        public static final int fontProviderCerts = 2130969343;
        public static final int fontProviderFetchStrategy = 2130969345;
        public static final int fontProviderFetchTimeout = 2130969346;
        public static final int fontProviderPackage = 2130969347;
        public static final int fontProviderQuery = 2130969348;
        public static final int fontProviderSystemFontFamily = 2130969349;
        public static final int fontStyle = 2130969350;
        public static final int fontVariationSettings = 2130969351;
        public static final int fontWeight = 2130969352;
        public static final int lStar = 2130969470;
        public static final int nestedScrollViewStyle = 2130969748;
        public static final int queryPatterns = 2130969840;
        public static final int shortcutMatchRequired = 2130969914;
        public static final int ttcIndex = 2130970206;

        private attr() {
        }
    }

    public static final class color {
        public static final int androidx_core_ripple_material_light = 2131099678;
        public static final int androidx_core_secondary_text_default_material_light = 2131099679;
        public static final int notification_action_color_filter = 2131100528;
        public static final int notification_icon_bg_color = 2131100529;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165309;
        public static final int compat_button_inset_vertical_material = 2131165310;
        public static final int compat_button_padding_horizontal_material = 2131165311;
        public static final int compat_button_padding_vertical_material = 2131165312;
        public static final int compat_control_corner_material = 2131165313;
        public static final int compat_notification_large_icon_max_height = 2131165314;
        public static final int compat_notification_large_icon_max_width = 2131165315;
        public static final int notification_action_icon_size = 2131166161;
        public static final int notification_action_text_size = 2131166162;
        public static final int notification_big_circle_margin = 2131166163;
        public static final int notification_content_margin_start = 2131166164;
        public static final int notification_large_icon_height = 2131166165;
        public static final int notification_large_icon_width = 2131166166;
        public static final int notification_main_column_padding_top = 2131166167;
        public static final int notification_media_narrow_margin = 2131166168;
        public static final int notification_right_icon_size = 2131166169;
        public static final int notification_right_side_padding_top = 2131166170;
        public static final int notification_small_icon_background_padding = 2131166171;
        public static final int notification_small_icon_size_as_large = 2131166172;
        public static final int notification_subtext_size = 2131166173;
        public static final int notification_top_pad = 2131166174;
        public static final int notification_top_pad_large_text = 2131166175;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232600;
        public static final int notification_bg = 2131232601;
        public static final int notification_bg_low = 2131232602;
        public static final int notification_bg_low_normal = 2131232603;
        public static final int notification_bg_low_pressed = 2131232604;
        public static final int notification_bg_normal = 2131232605;
        public static final int notification_bg_normal_pressed = 2131232606;
        public static final int notification_icon_background = 2131232607;
        public static final int notification_template_icon_bg = 2131232609;
        public static final int notification_template_icon_low_bg = 2131232610;
        public static final int notification_tile_bg = 2131232611;
        public static final int notify_panel_notification_icon_bg = 2131232612;

        private drawable() {
        }
    }

    public static final class id {
        public static final int accessibility_action_clickable_span = 2131361896;
        public static final int accessibility_custom_action_0 = 2131361897;
        public static final int accessibility_custom_action_1 = 2131361898;
        public static final int accessibility_custom_action_10 = 2131361899;
        public static final int accessibility_custom_action_11 = 2131361900;
        public static final int accessibility_custom_action_12 = 2131361901;
        public static final int accessibility_custom_action_13 = 2131361902;
        public static final int accessibility_custom_action_14 = 2131361903;
        public static final int accessibility_custom_action_15 = 2131361904;
        public static final int accessibility_custom_action_16 = 2131361905;
        public static final int accessibility_custom_action_17 = 2131361906;
        public static final int accessibility_custom_action_18 = 2131361907;
        public static final int accessibility_custom_action_19 = 2131361908;
        public static final int accessibility_custom_action_2 = 2131361909;
        public static final int accessibility_custom_action_20 = 2131361910;
        public static final int accessibility_custom_action_21 = 2131361911;
        public static final int accessibility_custom_action_22 = 2131361912;
        public static final int accessibility_custom_action_23 = 2131361913;
        public static final int accessibility_custom_action_24 = 2131361914;
        public static final int accessibility_custom_action_25 = 2131361915;
        public static final int accessibility_custom_action_26 = 2131361916;
        public static final int accessibility_custom_action_27 = 2131361917;
        public static final int accessibility_custom_action_28 = 2131361918;
        public static final int accessibility_custom_action_29 = 2131361919;
        public static final int accessibility_custom_action_3 = 2131361920;
        public static final int accessibility_custom_action_30 = 2131361921;
        public static final int accessibility_custom_action_31 = 2131361922;
        public static final int accessibility_custom_action_4 = 2131361923;
        public static final int accessibility_custom_action_5 = 2131361924;
        public static final int accessibility_custom_action_6 = 2131361925;
        public static final int accessibility_custom_action_7 = 2131361926;
        public static final int accessibility_custom_action_8 = 2131361927;
        public static final int accessibility_custom_action_9 = 2131361928;
        public static final int action_container = 2131361953;
        public static final int action_divider = 2131361959;
        public static final int action_image = 2131361967;
        public static final int action_text = 2131361988;
        public static final int actions = 2131361996;
        public static final int async = 2131362068;
        public static final int blocking = 2131362135;
        public static final int chronometer = 2131362245;
        public static final int dialog_button = 2131362445;
        public static final int forever = 2131362666;
        public static final int icon = 2131362733;
        public static final int icon_group = 2131362735;
        public static final int info = 2131362772;
        public static final int italic = 2131362802;
        public static final int line1 = 2131362878;
        public static final int line3 = 2131362879;
        public static final int normal = 2131363121;
        public static final int notification_background = 2131363124;
        public static final int notification_main_column = 2131363126;
        public static final int notification_main_column_container = 2131363127;
        public static final int right_icon = 2131363324;
        public static final int right_side = 2131363326;
        public static final int tag_accessibility_actions = 2131363573;
        public static final int tag_accessibility_clickable_spans = 2131363574;
        public static final int tag_accessibility_heading = 2131363575;
        public static final int tag_accessibility_pane_title = 2131363576;
        public static final int tag_on_apply_window_listener = 2131363577;
        public static final int tag_on_receive_content_listener = 2131363578;
        public static final int tag_on_receive_content_mime_types = 2131363579;
        public static final int tag_screen_reader_focusable = 2131363580;
        public static final int tag_state_description = 2131363581;
        public static final int tag_transition_group = 2131363582;
        public static final int tag_unhandled_key_event_manager = 2131363583;
        public static final int tag_unhandled_key_listeners = 2131363584;
        public static final int tag_window_insets_animation_callback = 2131363585;
        public static final int text = 2131363606;
        public static final int text2 = 2131363607;
        public static final int time = 2131363644;
        public static final int title = 2131363650;
        public static final int view_tree_lifecycle_owner = 2131363762;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427409;

        private integer() {
        }
    }

    public static final class layout {
        public static final int custom_dialog = 2131558518;
        public static final int notification_action = 2131558759;
        public static final int notification_action_tombstone = 2131558760;
        public static final int notification_template_custom_big = 2131558767;
        public static final int notification_template_icon_group = 2131558768;
        public static final int notification_template_part_chronometer = 2131558772;
        public static final int notification_template_part_time = 2131558773;

        private layout() {
        }
    }

    public static final class string {
        public static final int exo_download_completed;
        public static final int exo_download_description = 2131952273;
        public static final int exo_download_downloading;
        public static final int exo_download_failed;
        public static final int exo_download_notification_channel_name = 2131952276;
        public static final int exo_download_paused;
        public static final int exo_download_paused_for_network;
        public static final int exo_download_paused_for_wifi;
        public static final int exo_download_removing;
        public static final int status_bar_notification_info_overflow = 2131953150;

        static {
            exo_download_completed = 2131952272;
            exo_download_downloading = 2131952274;
            exo_download_failed = 2131952275;
            exo_download_paused = 2131952277;
            exo_download_paused_for_network = 2131952278;
            exo_download_paused_for_wifi = 2131952279;
            exo_download_removing = 2131952280;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132023665;
        public static final int TextAppearance_Compat_Notification_Info = 2132023666;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132023668;
        public static final int TextAppearance_Compat_Notification_Time = 2132023671;
        public static final int TextAppearance_Compat_Notification_Title = 2132023673;
        public static final int Widget_Compat_NotificationActionContainer = 2132024071;
        public static final int Widget_Compat_NotificationActionText = 2132024072;

        private style() {
        }
    }

    public static final class styleable {
        public static final int Capability_queryPatterns = 0;
        public static final int Capability_shortcutMatchRequired = 1;
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] Capability = new int[]{2130969840, 2130969914};
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969470};
        public static final int[] FontFamily = new int[]{2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969340, 2130969350, 2130969351, 2130969352, 2130970206};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
