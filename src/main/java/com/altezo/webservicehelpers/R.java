package com.altezo.webservicehelpers;

public final class R {

    public static final class anim {
        public static final int spinner = 2130968587;
        public static final int spinner_linear = 2130968588;
    }

    public static final class array {
        public static final int daynight_mode = 2131558408;
        public static final int orientation_mode = 2131558422;
        public static final int page_mode = 2131558423;
    }

    public static final class attr {
        public static final int layout_maxWidth = 2130772026;
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131492870;
        public static final int ga_reportUncaughtExceptions = 2131492871;
    }

    public static final class color {
        public static final int accent_bg_color = 2131623943;
        public static final int accent_color = 2131623944;
        public static final int accent_text_color = 2131623945;
        public static final int apptheme_color = 2131623946;
        public static final int apptheme_color_tran = 2131623947;
        public static final int apptheme_second_color = 2131623948;
        public static final int apptheme_third_color = 2131623949;
        public static final int bg_thumbnail = 2131623955;
        public static final int bg_thumbnail2 = 2131623956;
        public static final int bg_thumbnail_white = 2131623957;
        public static final int black = 2131623958;
        public static final int busy_indicator = 2131623967;
        public static final int button_normal = 2131623968;
        public static final int button_pressed = 2131623969;
        public static final int canvas = 2131623971;
        public static final int card_selected_color = 2131623972;
        public static final int control_background = 2131623984;
        public static final int daytext_color = 2131623993;
        public static final int fennodor_navy_blue_new = 2131624007;
        public static final int line_gray_color = 2131624041;
        public static final int md_blue = 2131624044;
        public static final int md_blue_gray = 2131624045;
        public static final int md_cyam = 2131624046;
        public static final int md_deep_orange = 2131624047;
        public static final int md_deep_purple = 2131624048;
        public static final int md_green = 2131624049;
        public static final int md_indigo = 2131624050;
        public static final int md_light_blue = 2131624051;
        public static final int md_light_green = 2131624052;
        public static final int md_light_white = 2131624053;
        public static final int md_orange = 2131624054;
        public static final int md_pink = 2131624055;
        public static final int md_purple = 2131624056;
        public static final int md_red = 2131624057;
        public static final int md_teal = 2131624058;
        public static final int new_red = 2131624066;
        public static final int page_bg_color = 2131624073;
        public static final int page_indicator = 2131624074;
        public static final int search_text_color = 2131624080;
        public static final int search_text_hint_color = 2131624081;
        public static final int seek_back = 2131624082;
        public static final int seek_progress = 2131624083;
        public static final int seek_thumb = 2131624084;
        public static final int tabtext_normal_color = 2131624090;
        public static final int tabtext_selected_color = 2131624091;
        public static final int text_border_focused = 2131624092;
        public static final int text_border_normal = 2131624093;
        public static final int text_border_pressed = 2131624094;
        public static final int text_days_color = 2131624095;
        public static final int text_normal = 2131624096;
        public static final int text_pressed = 2131624097;
        public static final int text_title_color = 2131624098;
        public static final int toolbar = 2131624100;
        public static final int typography_color_caption = 2131624103;
        public static final int typography_color_dividers = 2131624104;
        public static final int typography_color_hinttext = 2131624105;
        public static final int typography_color_secondarytext_icons = 2131624106;
        public static final int typography_color_text = 2131624107;
        public static final int white = 2131624111;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296326;
        public static final int activity_vertical_margin = 2131296345;
        public static final int basket_text_size = 2131296256;
        public static final int book_card_price_text_size = 2131296296;
        public static final int book_count = 2131296297;
        public static final int book_cover_height_in_overview = 2131296298;
        public static final int book_cover_padding = 2131296348;
        public static final int book_cover_width_in_overview = 2131296299;
        public static final int book_item_cat_height = 2131296300;
        public static final int book_item_price_height = 2131296349;
        public static final int book_overview_big_buttons_width = 2131296294;
        public static final int book_overview_size_1 = 2131296350;
        public static final int book_overview_size_2 = 2131296351;
        public static final int book_title2_in_ov = 2131296257;
        public static final int book_title_in_basket = 2131296258;
        public static final int book_title_in_grid = 2131296259;
        public static final int book_title_in_ov = 2131296260;
        public static final int booktitles_text_size_store_multishelf = 2131296352;
        public static final int bottom_bar_icon_size = 2131296261;
        public static final int btnHeight = 2131296328;
        public static final int btnWidth = 2131296329;
        public static final int buttons_textsize_1 = 2131296353;
        public static final int card_size_height_library = 2131296304;
        public static final int card_size_height_store = 2131296305;
        public static final int card_size_hight_home = 2131296355;
        public static final int card_size_width_home = 2131296356;
        public static final int card_size_width_library = 2131296306;
        public static final int card_size_width_store = 2131296307;
        public static final int close_padding_in_ov = 2131296262;
        public static final int expandabelList_subcategory_text = 2131296362;
        public static final int half_text_padding_in_ov = 2131296263;
        public static final int height_size_of_button_super_dialog = 2131296363;
        public static final int help_image_size = 2131296335;
        public static final int home_btn_height = 2131296364;
        public static final int home_btn_padding = 2131296365;
        public static final int home_btn_text_size = 2131296366;
        public static final int icon_padding_in_ov = 2131296264;
        public static final int img_height_size_Basket = 2131296265;
        public static final int img_height_size_OV = 2131296266;
        public static final int img_width_size_Basket = 2131296267;
        public static final int img_width_size_OV = 2131296268;
        public static final int intro_img_height = 2131296269;
        public static final int intro_img_width = 2131296270;
        public static final int loading_height = 2131296372;
        public static final int loading_width = 2131296373;
        public static final int loading_width_view = 2131296374;
        public static final int loginBtnHeight = 2131296332;
        public static final int loginBtnWidth = 2131296333;
        public static final int margin_on_top_of_keywords = 2131296317;
        public static final int newlayout_book_row_cat_size = 2131296318;
        public static final int newlayout_book_row_metadata_text_size = 2131296319;
        public static final int newlayout_book_row_title_size = 2131296320;
        public static final int notif_image_size = 2131296271;
        public static final int padding_step1 = 2131296376;
        public static final int padding_step2 = 2131296377;
        public static final int padding_step3 = 2131296378;
        public static final int padding_step4 = 2131296379;
        public static final int padding_step5 = 2131296380;
        public static final int padding_step6 = 2131296381;
        public static final int padding_step7 = 2131296382;
        public static final int padding_step_0 = 2131296383;
        public static final int padding_step_s = 2131296384;
        public static final int padding_step_ss = 2131296385;
        public static final int pink_oval_OV = 2131296272;
        public static final int price_font = 2131296273;
        public static final int profile_text_size = 2131296274;
        public static final int radius = 2131296386;
        public static final int rate_for_user_height_max_bo = 2131296275;
        public static final int rate_for_user_height_min_bo = 2131296276;
        public static final int rate_height_max_bo = 2131296277;
        public static final int rate_height_min_bo = 2131296278;
        public static final int red_line = 2131296279;
        public static final int shelf = 2131296321;
        public static final int size_of_button_ov = 2131296280;
        public static final int size_of_text_button_ov = 2131296387;
        public static final int super_messag_paddinge = 2131296281;
        public static final int super_message_font_size = 2131296282;
        public static final int text_padding_in_ov = 2131296283;
        public static final int thumbnail_margin = 2131296390;
        public static final int titles_text_size = 2131296391;
        public static final int toolbar_button_text_size = 2131296322;
        public static final int toolbar_button_text_size_small = 2131296323;
        public static final int toolbar_height = 2131296324;
        public static final int view_pager_height_bo = 2131296284;
        public static final int widthOfOverFlow = 2131296392;
        public static final int widthOfReadMore = 2131296393;
        public static final int width_of_main_side_bar = 2131296325;
        public static final int width_size_of_button_super_dialog = 2131296394;
    }

    public static final class drawable {
        public static final int bar_1 = 2130837657;
        public static final int bar_10 = 2130837658;
        public static final int bar_11 = 2130837659;
        public static final int bar_12 = 2130837660;
        public static final int bar_13 = 2130837661;
        public static final int bar_14 = 2130837662;
        public static final int bar_15 = 2130837663;
        public static final int bar_16 = 2130837664;
        public static final int bar_17 = 2130837665;
        public static final int bar_18 = 2130837666;
        public static final int bar_19 = 2130837667;
        public static final int bar_2 = 2130837668;
        public static final int bar_20 = 2130837669;
        public static final int bar_3 = 2130837670;
        public static final int bar_4 = 2130837671;
        public static final int bar_5 = 2130837672;
        public static final int bar_6 = 2130837673;
        public static final int bar_7 = 2130837674;
        public static final int bar_8 = 2130837675;
        public static final int bar_9 = 2130837676;
        public static final int ic_launcher = 2130837854;
        public static final int progress_hud_bg = 2130837946;
        public static final int spinner_0 = 2130837997;
        public static final int spinner_1 = 2130837998;
        public static final int spinner_10 = 2130837999;
        public static final int spinner_11 = 2130838000;
        public static final int spinner_2 = 2130838001;
        public static final int spinner_3 = 2130838002;
        public static final int spinner_4 = 2130838003;
        public static final int spinner_5 = 2130838004;
        public static final int spinner_6 = 2130838005;
        public static final int spinner_7 = 2130838006;
        public static final int spinner_8 = 2130838007;
        public static final int spinner_9 = 2130838008;
        public static final int toast_bg = 2130838040;
    }

    public static final class id {
        public static final int message = 2131690145;
        public static final int progressBar = 2131689608;
        public static final int spinnerImageView = 2131690144;
    }

    public static final class integer {
        public static final int grid_rows = 2131361794;
        public static final int num_columns = 2131361792;
    }

    public static final class layout {
        public static final int progress_hud = 2130903185;
    }

    public static final class string {
        public static final int app_name = 2131230803;
        public static final int com_crashlytics_android_build_id = 2131230874;
        public static final int ga_trackingId = 2131230980;
        public static final int no_internet = 2131231125;
        public static final int ptr_last_updated = 2131231326;
        public static final int ptr_pull_to_refresh = 2131231327;
        public static final int ptr_refreshing = 2131231328;
        public static final int ptr_release_to_refresh = 2131231329;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427330;
        public static final int AppTheme = 2131427331;
        public static final int LoginFormContainer = 2131427328;
        public static final int ProgressHUD = 2131427425;
        public static final int epubSettingDark = 2131427477;
        public static final int epubSettingDarkP = 2131427478;
    }

    public static final class styleable {
        public static final int MaxWidthLinearLayout_Layout_layout_maxWidth = 0;
        public static final int[] MaxWidthLinearLayout_Layout = {2130772026};
    }
}
