package com.soldaria;

public final class R {
	public static final class anim {
		public static final int dialog_down = 2130968576;
		public static final int dialog_up = 2130968577;
		public static final int enter = 2130968578;
		public static final int exit = 2130968579;
		public static final int fade_out = 2130968580;
		public static final int pop_enter = 2130968582;
		public static final int pop_exit = 2130968583;
		public static final int slide_down = 2130968585;
		public static final int slide_up = 2130968586;
		public static final int spinner = 2130968587;
		public static final int spinner_linear = 2130968588;
		public static final int still = 2130968589;
	}

	public static final class animator {
		public static final int scale_with_alpha = 2131034113;
	}

	public static final class array {
		public static final int accordion_sections = 2131558400;
		public static final int book_context_Menu = 2131558405;
		public static final int daynight_mode = 2131558408;
		public static final int nav_drawer_items = 2131558417;
		public static final int orientation_mode = 2131558422;
		public static final int page_mode = 2131558423;
		public static final int planets_array = 2131558424;
		public static final int sort_list = 2131558428;
		public static final int spinner_navigation = 2131558429;
		public static final int tabsTitleStore = 2131558432;
	}

	public static final class attr {
		public static final int animAlphaStart = 2130771987;
		public static final int animDuration = 2130771986;
		public static final int ci_animator = 2130771979;
		public static final int ci_animator_reverse = 2130771980;
		public static final int ci_drawable = 2130771981;
		public static final int ci_drawable_unselected = 2130771982;
		public static final int ci_height = 2130771977;
		public static final int ci_margin = 2130771978;
		public static final int ci_width = 2130771976;
		public static final int circleCrop = 2130771992;
		public static final int collapseDrawable = 2130771989;
		public static final int expandDrawable = 2130771988;
		public static final int gravity = 2130771984;
		public static final int imageAspectRatio = 2130771991;
		public static final int imageAspectRatioAdjust = 2130771990;
		public static final int layoutManager = 2130772037;
		public static final int layout_maxWidth = 2130772026;
		public static final int max = 2130772028;
		public static final int maxCollapsedLines = 2130771985;
		public static final int numberProgressBarStyle = 2130772133;
		public static final int orientation = 2130771983;
		public static final int progress = 2130772027;
		public static final int progress_reached_bar_height = 2130772031;
		public static final int progress_reached_color = 2130772030;
		public static final int progress_text_color = 2130772034;
		public static final int progress_text_offset = 2130772035;
		public static final int progress_text_size = 2130772033;
		public static final int progress_text_visibility = 2130772036;
		public static final int progress_unreached_bar_height = 2130772032;
		public static final int progress_unreached_color = 2130772029;
		public static final int reverseLayout = 2130772039;
		public static final int spanCount = 2130772038;
		public static final int stackFromEnd = 2130772040;
	}

	public static final class bool {
		public static final int ga_autoActivityTracking = 2131492870;
		public static final int ga_reportUncaughtExceptions = 2131492871;
	}

	public static final class color {
		public static final int ActivityTransparent = 2131623936;
		public static final int accent_bg_color = 2131623943;
		public static final int accent_color = 2131623944;

		public static final int accent_text_color = 2131623945;
		public static final int apptheme_color = 2131623946;
		public static final int apptheme_color_tran = 2131623947;
		public static final int apptheme_second_color = 2131623948;
		public static final int apptheme_third_color = 2131623949;
		public static final int bgOfComment = 2131623950;
		public static final int bg_thumbnail = 2131623955;
		public static final int bg_thumbnail2 = 2131623956;
		public static final int bg_thumbnail_white = 2131623957;
		public static final int black = 2131623958;
		public static final int blue = 2131623959;
		public static final int blue_v6 = 2131623960;
		public static final int book_loading_background = 2131623961;
		public static final int book_loading_book = 2131623962;

		public static final int book_loading_main = 2131623963;
		public static final int book_loading_page = 2131623964;
		public static final int book_title2_OV = 2131623965;
		public static final int bottom_bar_icon = 2131623966;
		public static final int busy_indicator = 2131623967;
		public static final int button_normal = 2131623968;
		public static final int button_pressed = 2131623969;
	public static final int buy_btn_OV = 2131623970;
		public static final int canvas = 2131623971;
		public static final int card_selected_color = 2131623972;
		public static final int comment = 2131623973;
		public static final int common_action_bar_splitter = 2131623974;
		public static final int common_signin_btn_dark_text_default = 2131623975;
		public static final int common_signin_btn_dark_text_disabled = 2131623976;
		public static final int common_signin_btn_dark_text_focused = 2131623977;
		public static final int common_signin_btn_dark_text_pressed = 2131623978;
		public static final int common_signin_btn_default_background = 2131623979;
		public static final int common_signin_btn_light_text_default = 2131623980;
		public static final int common_signin_btn_light_text_disabled = 2131623981;
		public static final int common_signin_btn_light_text_focused = 2131623982;
		public static final int common_signin_btn_light_text_pressed = 2131623983;
		public static final int common_signin_btn_text_dark = 2131624116;
		public static final int common_signin_btn_text_light = 2131624117;
		public static final int control_background = 2131623984;

		public static final int dark_cyan = 2131623986;
		public static final int dark_gray_v6 = 2131623987;
		public static final int dark_grey = 2131623988;
		public static final int dark_grey2 = 2131623989;

		public static final int darkest_grey = 2131623991;

		public static final int daytext_color = 2131623993;

	public static final int fennodor_navy_blue = 2131624003;
		public static final int fennodor_navy_blue_dark = 2131624004;
		public static final int fennodor_navy_blue_dark2 = 2131624005;
		public static final int fennodor_navy_blue_dark_old = 2131624006;
		public static final int fennodor_navy_blue_new = 2131624007;
		public static final int fennodor_navy_new = 2131624008;
		public static final int gradient_sorting = 2131624009;
		public static final int gradient_sorting_center = 2131624010;


		public static final int gray = 2131624011;

		public static final int gray2 = 2131624012;
		public static final int gray_v6 = 2131624014;
		public static final int green_v6 = 2131624015;

		public static final int home_btn_color_free_books = 2131624025;
		public static final int home_btn_color_help = 2131624026;
		public static final int home_btn_color_porforoosh = 2131624027;
		public static final int home_btn_color_social_networks = 2131624028;
		public static final int home_btn_color_store = 2131624029;
		public static final int home_btn_forecolor = 2131624030;
		public static final int intro_bo = 2131624031;
		public static final int intro_color = 2131624032;
		public static final int kobo_cyan = 2131624033;
		public static final int kobo_green = 2131624034;

		public static final int libActionBar = 2131624036;
		public static final int light_cyan = 2131624037;
		public static final int light_gray = 2131624038;

		public static final int light_gray_v6 = 2131624039;
	    public static final int light_yellow = 2131624040;


	    public static final int line_gray_color = 2131624041;
		public static final int mainBackgrond = 2131624042;
		public static final int main_background_gray_v6 = 2131624043;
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

		public static final int messageview_gray = 2131624059;
		public static final int messageview_green = 2131624060;
		public static final int messageview_red = 2131624061;

		public static final int navy_blue = 2131624064;

		public static final int new_red = 2131624066;
		public static final int offline_message = 2131624068;
		public static final int opaque_black = 2131624069;
		public static final int opaque_white = 2131624070;
		public static final int orang_v6 = 2131624071;
		public static final int orange = 2131624072;
		public static final int page_bg_color = 2131624073;
		public static final int page_indicator = 2131624074;
		public static final int pink_oval_OV = 2131624075;

		public static final int playerTransparent = 2131624076;

		public static final int red = 2131624077;
		public static final int red_v6 = 2131624078;



		public static final int search_text_color = 2131624080;
		public static final int search_text_hint_color = 2131624081;
		public static final int seek_back = 2131624082;
		public static final int seek_progress = 2131624083;
		public static final int seek_thumb = 2131624084;

		public static final int sync_complete_message = 2131624088;
		public static final int sync_fail_message = 2131624089;
		public static final int tabtext_normal_color = 2131624090;
		public static final int tabtext_selected_color = 2131624091;

		public static final int text_border_focused = 2131624092;
		public static final int text_border_normal = 2131624093;
		public static final int text_border_pressed = 2131624094;

		public static final int text_days_color = 2131624095;

		public static final int text_normal = 2131624096;
		public static final int text_pressed = 2131624097;

		public static final int text_title_color = 2131624098;

		public static final int toast_green = 2131624099;

		public static final int toolbar = 2131624100;


		public static final int translucent_black = 2131624101;
		public static final int transparent = 2131624102;
		public static final int typography_color_caption = 2131624103;
		public static final int typography_color_dividers = 2131624104;
		public static final int typography_color_hinttext = 2131624105;
		public static final int typography_color_secondarytext_icons = 2131624106;

		public static final int typography_color_text = 2131624107;
		public static final int very_light_gray = 2131624108;
		public static final int very_light_gray_v6 = 2131624109;
		public static final int vitrin = 2131624110;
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


		public static final int home_btn_height = 2131296364;
		public static final int home_btn_padding = 2131296365;
		public static final int home_btn_text_size = 2131296366;
		public static final int help_image_size = 2131296335;
		public static final int icon_padding_in_ov = 2131296264;
		public static final int img_height_size_Basket = 2131296265;
		public static final int img_height_size_OV = 2131296266;
		public static final int img_width_size_Basket = 2131296267;
		public static final int img_width_size_OV = 2131296268;
		public static final int intro_img_height = 2131296269;
		public static final int intro_img_width = 2131296270;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296371;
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
		public static final int ab_background_textured_fennodor = 2130837504;
		public static final int ab_bottom_solid_fennodor = 2130837505;
		public static final int ab_solid_fennodor = 2130837506;
		public static final int ab_stacked_solid_fennodor = 2130837507;
		public static final int ab_texture_tile_fennodor = 2130837508;
		public static final int ab_transparent_fennodor = 2130837509;
		public static final int action_bar_back = 2130837622;

		public static final int action_bar_basket = 2130837623;
		public static final int action_bar_gift = 2130837624;
		public static final int action_bar_share = 2130837625;
		public static final int action_bar_sort = 2130837626;
		public static final int action_bar_sync = 2130837627;
		public static final int arrow_download = 2130837650;
		public static final int arw_down = 2130837653;
		public static final int arw_lt = 2130837654;
		public static final int back_tocategory = 2130837655;
		public static final int background_switch_view = 2130837656;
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
		public static final int bg_of_book_cover = 2130837682;
		public static final int bg_of_button = 2130837683;
		public static final int bg_of_button_w = 2130837684;
		public static final int bg_of_increase_cash_btn = 2130837685;
		public static final int bg_of_lib_card = 2130837686;
		public static final int bg_of_signout_btn = 2130837687;
		public static final int blackline = 2130837691;
		public static final int book_request = 2130837704;
		public static final int bottom_cat = 2130837710;
		public static final int bottom_cat_active = 2130837711;

		public static final int bottom_lib = 2130837712;
		public static final int bottom_lib_active = 2130837713;
		public static final int bottom_profile = 2130837714;
		public static final int bottom_profile_active = 2130837715;
		public static final int bottom_search = 2130837716;
		public static final int bottom_search_active = 2130837717;
		public static final int bottom_vitrin = 2130837718;
		public static final int bottom_vitrin_active = 2130837719;
		public static final int btn_add_cyan = 2130837720;
		public static final int btn_cab_done_default_fennodor = 2130837723;
		public static final int btn_cab_done_fennodor = 2130837724;
		public static final int btn_cab_done_focused_fennodor = 2130837725;
		public static final int btn_cab_done_pressed_fennodor = 2130837726;
		public static final int btn_close_2 = 2130837727;
		public static final int btn_trash_gray = 2130837728;
		public static final int btn_white_matte = 2130837729;

		public static final int buy_btn_ov = 2130837732;
		public static final int cab_background_bottom_fennodor = 2130837733;
		public static final int cab_background_top_fennodor = 2130837734;
		public static final int cancel = 2130837735;

		public static final int cancel_gray = 2130837736;

		public static final int cancel_ic = 2130837737;
		public static final int cat_ab = 2130837738;
		public static final int checkbox_selector = 2130837739;
		public static final int checked = 2130837740;
		public static final int checkmark_done = 2130837741;


		public static final int checkmark_done_2 = 2130837742;
		public static final int close_button = 2130837744;
		public static final int common_full_open_on_phone = 2130837749;
		public static final int common_ic_googleplayservices = 2130837750;

		public static final int common_signin_btn_icon_dark = 2130837751;
		public static final int common_signin_btn_icon_disabled_dark = 2130837752;
		public static final int common_signin_btn_icon_disabled_focus_dark = 2130837753;
		public static final int common_signin_btn_icon_disabled_focus_light = 2130837754;
		public static final int common_signin_btn_icon_disabled_light = 2130837755;
		public static final int common_signin_btn_icon_focus_dark = 2130837756;
		public static final int common_signin_btn_icon_focus_light = 2130837757;
		public static final int common_signin_btn_icon_light = 2130837758;
		public static final int common_signin_btn_icon_normal_dark = 2130837759;
		public static final int common_signin_btn_icon_normal_light = 2130837760;
		public static final int common_signin_btn_icon_pressed_dark = 2130837761;
		public static final int common_signin_btn_icon_pressed_light = 2130837762;
		public static final int common_signin_btn_text_dark = 2130837763;
		public static final int common_signin_btn_text_disabled_dark = 2130837764;
		public static final int common_signin_btn_text_disabled_focus_dark = 2130837765;
		public static final int common_signin_btn_text_disabled_focus_light = 2130837766;
		public static final int common_signin_btn_text_disabled_light = 2130837767;
		public static final int common_signin_btn_text_focus_dark = 2130837768;
		public static final int common_signin_btn_text_focus_light = 2130837769;
		public static final int common_signin_btn_text_light = 2130837770;
		public static final int common_signin_btn_text_normal_dark = 2130837771;
		public static final int common_signin_btn_text_normal_light = 2130837772;
		public static final int common_signin_btn_text_pressed_dark = 2130837773;
		public static final int common_signin_btn_text_pressed_light = 2130837774;
		public static final int custom_progressbar = 2130837777;
		public static final int do_sync = 2130837782;
		public static final int download_done = 2130837785;
		public static final int downloaded = 2130837786;
		public static final int downloading = 2130837787;
		public static final int downloading2 = 2130837788;
		public static final int downloading3 = 2130837789;
		public static final int drilldown = 2130837791;
		public static final int drilldown2 = 2130837792;
		public static final int drillup = 2130837793;
		public static final int drillup2 = 2130837794;
		public static final int enamad = 2130837797;
		public static final int eye = 2130837798;
		public static final int fail = 2130837799;
		public static final int fennodor_new_icon = 2130837802;
		public static final int fennodor_outline = 2130837803;
		public static final int hollow_button = 2130837813;
		public static final int ic_a = 2130837814;
		public static final int ic_action_cancel = 2130837820;
		public static final int ic_collapse_holo_light = 2130837843;
		public static final int ic_collapse_large_holo_light = 2130837844;
		public static final int ic_collapse_small_holo_light = 2130837845;
		public static final int ic_expand_holo_light = 2130837849;
		public static final int ic_expand_large_holo_light = 2130837850;
		public static final int ic_expand_small_holo_light = 2130837851;
		public static final int ic_launcher = 2130837854;
		public static final int ic_plusone_medium_off_client = 2130837871;
		public static final int ic_plusone_small_off_client = 2130837872;
		public static final int ic_plusone_standard_off_client = 2130837873;
		public static final int ic_plusone_tall_off_client = 2130837874;
		public static final int ic_update = 2130837883;
		public static final int img_btn_pause_pressed = 2130837886;
		public static final int img_btn_play = 2130837887;
		public static final int input_bg = 2130837891;
		public static final int intro_page_four = 2130837892;

		public static final int intro_page_one = 2130837893;
		public static final int intro_page_three = 2130837894;
		public static final int intro_page_two = 2130837895;


		public static final int line = 2130837897;
		public static final int line_horizontal = 2130837898;
		public static final int line_vertical = 2130837899;
		public static final int list_collapsed = 2130837902;
		public static final int list_disabled = 2130837903;
		public static final int list_expanded = 2130837904;
		public static final int list_focused = 2130837906;
		public static final int list_focused_fennodor = 2130837907;
		public static final int list_item_bg_normal = 2130837908;
		public static final int list_item_bg_pressed = 2130837909;
		public static final int list_longpressed = 2130837910;
		public static final int list_pressed = 2130837911;
		public static final int list_pressed_fennodor = 2130837912;
		public static final int list_selector = 2130837913;
		public static final int list_selector_background_transition = 2130837914;
		public static final int list_selector_o = 2130837915;
		public static final int list_sorting = 2130837916;
		public static final int list_view_list = 2130837917;
		public static final int log_tick = 2130837918;
		public static final int menu = 2130837919;
		public static final int menu_dropdown_panel_fennodor = 2130837920;
		public static final int more_books = 2130837922;
		public static final int my_downloading_icon = 2130837923;
		public static final int new_ribbon = 2130837924;
		public static final int offline = 2130837928;
		public static final int ok = 2130837929;
		public static final int overflow = 2130837930;
		public static final int placeholder = 2130837935;
		public static final int progress_bg_fennodor = 2130837942;
		public static final int progress_drawable = 2130837943;

		public static final int progress_drawable_home = 2130837944;
		public static final int progress_horizontal_fennodor = 2130837945;
		public static final int progress_hud_bg = 2130837946;

		public static final int progress_primary_fennodor = 2130837948;
		public static final int progress_secondary_fennodor = 2130837950;
		public static final int radio = 2130837952;
		public static final int radio_fill = 2130837953;
		public static final int radio_selector = 2130837954;
		public static final int rate_bo_full = 2130837955;
		public static final int rate_bo_full_empty = 2130837956;
		public static final int rate_bo_full_fill = 2130837957;
		public static final int rate_bo_full_for_user = 2130837958;
		public static final int rate_star = 2130837959;
		public static final int rate_star_fill = 2130837960;
		public static final int rate_star_fill_t = 2130837961;
		public static final int rate_star_t = 2130837962;
		public static final int rate_user = 2130837963;
		public static final int rate_user_fill = 2130837964;

		public static final int refresh_from_cloud = 2130837965;
		public static final int sample_buy_btn_ov = 2130837970;
		public static final int sample_ribbon = 2130837971;

		public static final int search_btn = 2130837979;
		public static final int search_mag = 2130837981;
		public static final int search_reset = 2130837982;
		public static final int selectable_background_fennodor = 2130837985;
		public static final int settings_selector = 2130837989;
		public static final int shadow = 2130837990;
		public static final int shadow_bo = 2130837991;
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
		public static final int spinner_ab_default_fennodor = 2130838009;
		public static final int spinner_ab_disabled_fennodor = 2130838010;
		public static final int spinner_ab_focused_fennodor = 2130838011;
		public static final int spinner_ab_pressed_fennodor = 2130838012;
		public static final int spinner_background_ab_fennodor = 2130838013;
		public static final int splashicon = 2130838014;
		public static final int start_app_drawable = 2130838015;
		public static final int store_ab = 2130838017;
		public static final int submit_comment_dialog = 2130838018;
		public static final int success = 2130838019;
		public static final int sync_fail = 2130838021;
		public static final int t = 2130838022;
		public static final int tab_indicator_ab_fennodor = 2130838023;
		public static final int tab_selected_fennodor = 2130838024;
		public static final int tab_selected_focused_fennodor = 2130838025;
		public static final int tab_selected_pressed_fennodor = 2130838028;
		public static final int tab_unselected_fennodor = 2130838030;
		public static final int tab_unselected_focused_fennodor = 2130838031;
	public static final int tab_unselected_pressed_fennodor = 2130838034;
		public static final int thumb_switch_view = 2130838037;
		public static final int tick = 2130838038;
		public static final int toast_bg = 2130838040;
		public static final int toggle_btn_off = 2130838041;
		public static final int toggle_btn_on = 2130838042;
		public static final int toggle_selector = 2130838043;
		public static final int toolbar_brightness = 2130838045;
		public static final int toolbar_fontsize = 2130838047;
		public static final int toolbar_leftright = 2130838049;
		public static final int toolbar_public_notes = 2130838051;
		public static final int toolbar_public_notes_blue = 2130838052;
		public static final int toolbar_settings = 2130838053;
		public static final int unchecked = 2130838057;
		public static final int white_radius = 2130838060;
		public static final int wishlist = 2130838061;
		public static final int wishlist_fill = 2130838062;
	}

	public static final class id {
		public static final int LinearLayout1 = 2131689748;
		public static final int Overlay_readingbook = 2131689573;

		public static final int RelativeLayout1 = 2131689826;
		public static final int aboutBookBtn = 2131689808;
		public static final int actionBarBO1 = 2131689791;
		public static final int action_about = 2131690258;
		public static final int action_about_fennodor = 2131689935;
		public static final int action_book_request = 2131690257;
		public static final int action_contact_us = 2131689936;
		public static final int action_forgot_password = 2131690249;
		public static final int action_gift_code = 2131689932;
		public static final int action_help = 2131689938;
		public static final int action_import = 2131690254;
		public static final int action_manage = 2131690256;
		public static final int action_off_code = 2131689931;
		public static final int action_question = 2131689937;
		public static final int action_rate_fennodor = 2131689934;
		public static final int action_search = 2131690250;
		public static final int action_setting = 2131690255;
		public static final int action_settings = 2131690227;
		public static final int action_share_fennodor = 2131689933;
		public static final int action_sync = 2131690252;
		public static final int action_sync_highlights_and = 2131690253;
		public static final int addB = 2131689799;
		public static final int addBookArea = 2131689798;
		public static final int add_btn_Bas = 2131689732;
		public static final int adjust_height = 2131689504;
		public static final int adjust_width = 2131689505;
		public static final int allBooks = 2131690081;
		public static final int allBooksClickable = 2131690080;
		public static final int authorBooks = 2131689824;
		public static final int author_OV = 2131689991;
		public static final int backBtnActionBar = 2131689591;
		public static final int backIconBO = 2131690214;
		public static final int background = 2131689656;
		public static final int banner = 2131689655;
		public static final int basArea = 2131689587;
		public static final int basIsEmpty = 2131689800;
		public static final int basketBtnActionBar = 2131689588;
		public static final int basketCount = 2131689589;
		public static final int basketTitle = 2131689797;
		public static final int boActionBarBtnArea = 2131689593;
		public static final int bookAuthor = 2131689673;
		public static final int bookAuthorBas = 2131690015;
		public static final int bookCancelBas = 2131690020;
		public static final int bookDescription = 2131689670;
		public static final int bookDescriptionArea = 2131689812;
		public static final int bookInfo = 2131689815;
		public static final int bookPriceBas = 2131690019;
		public static final int bookPubBas = 2131690016;
		public static final int bookPublisher = 2131689830;
		public static final int bookRequestFrame = 2131689979;
		public static final int bookRequestLayout = 2131689980;
		public static final int bookTitle = 2131689672;
		public static final int bookTitleBas = 2131690014;
		public static final int bookTocBtn = 2131689807;
		public static final int book_img = 2131690044;
		public static final int book_req = 2131689590;
		public static final int book_title_OV = 2131689990;
		public static final int bottom = 2131689490;
		public static final int btnArea = 2131689976;
		public static final int btnRow = 2131689731;
		public static final int btn_add_discount = 2131690031;
		public static final int btn_discountCode = 2131690210;
		public static final int btn_download_cancle = 2131690048;
		public static final int btn_ok = 2131689572;
		public static final int btn_ok_readingbook = 2131689575;
		public static final int btn_ok_search = 2131689578;
		public static final int btn_rate_1_star = 2131689637;
		public static final int btn_rate_2_star = 2131689638;
		public static final int btn_rate_3_star = 2131689639;
		public static final int btn_rate_4_star = 2131689640;
		public static final int btn_rate_5_star = 2131689641;
		public static final int btn_read_more = 2131689814;
		public static final int btn_remove_discount = 2131690032;
		public static final int btn_show_more = 2131690082;
		public static final int buy_btn_Bas = 2131689733;
		public static final int buy_btn_OV = 2131690000;
		public static final int cancelActionImg = 2131689985;
		public static final int cancelBtn = 2131690055;
		public static final int cancelProgress = 2131689610;
		public static final int card_list = 2131689618;
		public static final int cashOfDialog = 2131689730;
		public static final int categoryNavBtn = 2131690041;
		public static final int center = 2131689491;
		public static final int center_horizontal = 2131689492;
		public static final int center_vertical = 2131689493;
		public static final int changeLogTitle = 2131689745;
		public static final int checkBox = 2131690077;
		public static final int checkBoxAreaBasket = 2131690206;
		public static final int cicleOverlay = 2131689579;
		public static final int cicleOverlay2 = 2131689580;
		public static final int cicleOverlay_book_setting = 2131689570;
		public static final int cicleOverlay_search = 2131689576;
		public static final int clip_horizontal = 2131689494;
		public static final int clip_vertical = 2131689495;
		public static final int closeBookInfo = 2131689813;
		public static final int closePage = 2131689768;
		public static final int comment = 2131690026;
		public static final int commentItLbl = 2131689642;
		public static final int commentListPreBO = 2131689819;
		public static final int container = 2131689584;
		public static final int containerActionBarBO = 2131689802;
		public static final int containerHeaderBO = 2131689804;
		public static final int container_more = 2131689603;
		public static final int contentArea = 2131690011;
		public static final int contentOfFragmentOV = 2131689760;
		public static final int creditLayout = 2131690208;
		public static final int currencyMode = 2131689596;
		public static final int dateOfComment = 2131690025;
		public static final int dateOfCommentPre = 2131689757;
		public static final int deleteBTNcomment = 2131689645;
		public static final int discountValue = 2131690030;
		public static final int div = 2131690079;
		public static final int downloadingRow = 2131690001;
		public static final int editBTNComment = 2131689758;
		public static final int editInfo = 2131689927;
		public static final int emailValue = 2131690068;
		public static final int end = 2131689496;
		public static final int enterEmailLabel = 2131689922;
		public static final int errorText = 2131689909;
		public static final int expand_collapse = 2131689478;
		public static final int expand_text_view = 2131689759;
		public static final int expandable_text = 2131689479;
		public static final int eye = 2131690070;
		public static final int familyValue = 2131690051;
		public static final int fill = 2131689497;
		public static final int fill_horizontal = 2131689498;
		public static final int fill_vertical = 2131689499;
		public static final int forgetPass = 2131690071;
		public static final int frame = 2131689838;
		public static final int frameLayout = 2131689840;
		public static final int frame_container = 2131689599;
		public static final int gender = 2131690054;
		public static final int genderTitle = 2131690053;
		public static final int giftBtnActionBar = 2131689595;
		public static final int giftCard = 2131689930;
		public static final int hList = 2131690084;
		public static final int head_bar_basket = 2131689794;
		public static final int home_button_feedback = 2131689480;
		public static final int home_button_home = 2131689481;
		public static final int horizontal = 2131689488;
		public static final int ic = 2131690176;
		public static final int icClose = 2131690177;
		public static final int img = 2131690096;
		public static final int imgArea = 2131689620;
		public static final int imgAreaA = 2131689630;
		public static final int imgAreaBO = 2131689629;
		public static final int img_b = 2131690061;
		public static final int img_cloud = 2131689633;
		public static final int img_filter_group = 2131690063;
		public static final int img_group = 2131690085;
		public static final int increaseCashBtn = 2131689929;
		public static final int increaseCashCard = 2131689924;
		public static final int invisible = 2131689510;
		public static final int item_touch_helper_previous_elevation = 2131689482;
		public static final int l1 = 2131689925;
		public static final int lay_rate_stars = 2131689636;
		public static final int lay_top_bar = 2131689975;
		public static final int layf1 = 2131689617;
		public static final int layf2 = 2131689619;
	public static final int layoutOfBookRequest = 2131689827;
		public static final int layout_Contents = 2131689809;
		public static final int layout_base = 2131690202;
		public static final int layout_text = 2131690045;
		public static final int layr1 = 2131690078;
	public static final int lbl_author = 2131689626;
		public static final int lbl_description = 2131689627;
		public static final int lbl_download_progress = 2131689624;
		public static final int lbl_filter_title = 2131690062;
		public static final int lbl_name = 2131689625;
		public static final int lbl_page_name = 2131690213;
		public static final int lbl_publisher = 2131690021;
		public static final int lbl_shelf = 2131690083;
		public static final int lbl_title = 2131689623;
		public static final int lbl_translator = 2131689860;
		public static final int left = 2131689500;
		public static final int left_drawer = 2131689564;
		public static final int left_layout = 2131690203;
	public static final int libraryIsEmpty = 2131689839;
		public static final int libraryNavBtn = 2131690039;
		public static final int library_flipper_alltitles = 2131689483;
		public static final int library_flipper_downloaded_samples = 2131689484;
		public static final int library_flipper_favorites = 2131689485;
		public static final int library_flipper_ive_read = 2131689486;
		public static final int library_flipper_my_books = 2131689487;
		public static final int line_usercomment = 2131689821;
		public static final int linearLayout = 2131689632;
		public static final int list = 2131690035;
		public static final int listOfBooksInBasket = 2131689792;
		public static final int listOfChanges = 2131689746;
		public static final int listOfCommentsInBo = 2131689920;
		public static final int listOfLibraryTypes = 2131689919;
		public static final int listOfToc = 2131690196;
		public static final int listView_level3 = 2131689987;
		public static final int list_categories = 2131689986;
		public static final int llll = 2131689955;
		public static final int loading = 2131690212;
		public static final int log_tick = 2131689747;
		public static final int loginBtn = 2131689923;
		public static final int loginCard = 2131689921;
	public static final int logoutCard = 2131689939;
		public static final int lstExpList = 2131690064;
		public static final int mailGift = 2131690018;
		public static final int mainActionBar = 2131689586;
		public static final int mainBottomBarNav = 2131689600;
		public static final int mainScrollBarBO = 2131689803;
		public static final int mainView = 2131689844;
		public static final int menu = 2131689631;
		public static final int message = 2131690145;
	public static final int messageActionContainer = 2131689767;
		public static final int messageOfDialog = 2131690065;
		public static final int messageView = 2131690095;
		public static final int messageViewAction = 2131689983;
	public static final int messageViewContainer = 2131690094;
		public static final int mobileValue = 2131690052;
		public static final int moreContentInViewPager = 2131689769;
		public static final int moreInViewPager = 2131689761;
		public static final int musicSeekBar = 2131690175;
		public static final int myCredit = 2131689928;
		public static final int myEmail = 2131689940;
		public static final int myFidiBon = 2131689842;
		public static final int myName = 2131689926;
		public static final int nameValue = 2131690050;
		public static final int noBook = 2131689918;
		public static final int none = 2131689506;
		public static final int notFindComment = 2131689820;
		public static final int notFindInfo = 2131689762;
		public static final int notFoundBookTitle = 2131689828;
		public static final int notFoundDetail = 2131689829;
		public static final int oneBtn = 2131690066;
		public static final int otherBOContent = 2131689805;
		public static final int paper_price = 2131689996;
		public static final int paper_price_area = 2131689995;
		public static final int passValue = 2131690069;
		public static final int passValueVerification = 2131690073;
		public static final int payBtnBon = 2131689846;
		public static final int percent = 2131689609;
		public static final int place_for_search_results = 2131689978;
		public static final int playPauseButton = 2131690091;
		public static final int price = 2131690023;
		public static final int price$_OV = 2131689997;
		public static final int price_OV = 2131689994;
		public static final int profileNavBtn = 2131690043;
		public static final int progressBar = 2131689608;
		public static final int progressLoading = 2131689601;
		public static final int progressLoadingC = 2131689602;
		public static final int progressRow = 2131690002;
		public static final int publisherBooks = 2131689825;
		public static final int publisher_OV = 2131689993;
		public static final int radios = 2131689845;
	public static final int rateBar = 2131690022;
		public static final int rateBarUserDialog_OV = 2131689635;
		public static final int rateBar_OV = 2131689998;
		public static final int rateCount_OV = 2131690003;
		public static final int rateIt = 2131689818;
		public static final int rate_layout = 2131689816;
		public static final int ratedLbl = 2131689817;
		public static final int rating_layout_in_dialog = 2131689634;
		public static final int reading_progress = 2131689628;
		public static final int recycleList = 2131690060;
		public static final int registerBtn = 2131690072;
		public static final int rel_home = 2131689837;
		public static final int relativeLayout = 2131689916;
		public static final int relativeLayout2 = 2131690017;
		public static final int retry = 2131689910;
		public static final int retryVitrinLayout = 2131689908;
		public static final int right = 2131689501;
	public static final int rowOfTopBookInDashLibrary = 2131689917;
		public static final int sample_buy_btn_OV = 2131689999;
		public static final int saveBtn = 2131690056;
		public static final int searchActionBtn = 2131689835;
		public static final int searchBar = 2131689834;
		public static final int searchNavBtn = 2131690042;
		public static final int searchResetBtn = 2131689977;
		public static final int search_phrase = 2131689836;
		public static final int selectBookBtn = 2131689801;
		public static final int sendRequestForBook = 2131689831;
		public static final int serverText = 2131689806;
		public static final int shareBtnActionBar = 2131689594;
		public static final int signOutBtn = 2131689941;
		public static final int sortBtnActionBar = 2131689598;
		public static final int spinnerImageView = 2131690144;
		public static final int start = 2131689502;
		public static final int submitBTNComment = 2131689644;
		public static final int subtitle = 2131689893;
		public static final int syncActionImg = 2131689984;
		public static final int syncBtnActionBar = 2131689592;
		public static final int tA = 2131689755;
		public static final int thumbnail = 2131689621;
		public static final int thumbnailBO = 2131689988;
		public static final int thumbnailBas = 2131690012;
		public static final int thumbnailGift = 2131690013;
		public static final int thumbnailSample = 2131689622;
		public static final int title = 2131690027;
		public static final int titleOfComment = 2131690024;
	public static final int titleOfCommentPre = 2131689756;
		public static final int titleOfDialog = 2131689729;
		public static final int titleOfSection = 2131689597;
		public static final int titleOfToc = 2131690029;
		public static final int tocFrame = 2131689810;
		public static final int top = 2131689503;
		public static final int topArea = 2131689841;
		public static final int totalLabel = 2131690204;
		public static final int totalPrice = 2131689843;
		public static final int totalPriceBasket = 2131690205;
		public static final int totalPriceWithFidi = 2131690209;
		public static final int total_in_basket_layout = 2131689793;
		public static final int translator_OV = 2131689992;
		public static final int twoBtn = 2131690067;
		public static final int txt_book_desc = 2131690038;
		public static final int txt_book_name = 2131690047;
		public static final int txt_filter = 2131689981;
		public static final int txt_help = 2131689581;
	public static final int txt_help_book_setting = 2131689571;
	public static final int txt_help_readingbook = 2131689574;
		public static final int txt_help_search = 2131689577;
		public static final int txt_notFound = 2131689811;
		public static final int txt_percent = 2131690049;
		public static final int txt_selected_filter = 2131689982;
		public static final int txt_titel = 2131690046;
		public static final int updateAvailable = 2131689605;

		public static final int updateDetails = 2131689607;
		public static final int updateUnAvailable = 2131689611;

		public static final int updateVersion = 2131689606;
		public static final int updated = 2131689612;
	public static final int useFidiBon = 2131690207;
		public static final int userAccept = 2131690076;
		public static final int userAcceptArea = 2131690074;
		public static final int userAcceptLink = 2131690075;
		public static final int userCommentDialog = 2131689643;
		public static final int userCommentsContinue = 2131689822;
		public static final int userEmail = 2131689796;
		public static final int userWhoBuy = 2131689823;
		public static final int username = 2131689781;
		public static final int value = 2131690028;
		public static final int vertical = 2131689489;
		public static final int view = 2131689795;
		public static final int visible = 2131689511;
		public static final int vitrinNavBtn = 2131690040;
		public static final int wBookImage = 2131690222;
		public static final int waiting = 2131690142;
		public static final int webView1 = 2131690211;

		public static final int wishListBO = 2131689989;
	}

	public static final class integer {
		public static final int AutoDeeplinkRequestCode = 2131361796;
		public static final int google_play_services_version = 2131361797;
		public static final int grid_rows = 2131361794;
		public static final int num_columns = 2131361792;
	}

	public static final class layout {
		public static final int activity_help_lib = 2130903066;
		public static final int activity_help_readingbook = 2130903067;
		public static final int activity_help_search = 2130903068;
		public static final int activity_help_store = 2130903069;

		public static final int activity_main = 2130903073;

		public static final int activity_update_layout = 2130903075;
		public static final int adapter_layout_card_grid_store_multishelf = 2130903077;
		public static final int adapter_layout_card_grid_vitrin = 2130903078;
		public static final int adapter_layout_lib_grid = 2130903079;
		public static final int adapter_list_sorting = 2130903080;
		public static final int add_comment_dialog = 2130903082;

		public static final int banner_in_vitrin = 2130903085;

		public static final int buy_confirm_dialog_layout = 2130903093;
		public static final int changes_log = 2130903097;
		public static final int comment_item_pre_bo = 2130903100;
		public static final int content_of_view_pager = 2130903101;

		public static final int custom_notification = 2130903104;
		public static final int dialog_more_in_viewpager = 2130903105;

		public static final int drawer_list_item = 2130903107;
		public static final int fragment_basket = 2130903114;
		public static final int fragment_book_over_view = 2130903115;

		public static final int fragment_book_request = 2130903116;
		public static final int fragment_home = 2130903119;
		public static final int fragment_increase_cash = 2130903120;
		public static final int fragment_lib = 2130903122;
		public static final int fragment_library_dashboard = 2130903124;
		public static final int fragment_more_comment_in_bo = 2130903125;
		public static final int fragment_profile = 2130903126;

		public static final int fragment_search = 2130903128;

		public static final int fragment_store = 2130903129;
		public static final int fragment_store_category = 2130903130;
		public static final int fragment_vitrin = 2130903131;
public static final int head_bo_full = 2130903132;
		public static final int head_bo_full_ltr = 2130903133;
		public static final int item_of_change_log = 2130903135;
		public static final int item_of_list_book_basket = 2130903136;
		public static final int item_of_list_books_store = 2130903137;
		public static final int item_of_list_books_store_tablet = 2130903138;
		public static final int item_of_list_comment_bo = 2130903139;
		public static final int item_of_list_library_types = 2130903140;
		public static final int item_of_list_toc_bo = 2130903141;
		public static final int item_of_list_toc_bo_ltr = 2130903142;
		public static final int layout_discount_code_dialog = 2130903144;

		public static final int layout_library_grid = 2130903146;
		public static final int layout_of_syvilix_readmore_popup = 2130903148;
		public static final int layout_of_bottom_bar = 2130903149;
		public static final int layout_of_custom_notification_book_download = 2130903150;
		public static final int layout_of_edit_user_info = 2130903151;
		public static final int layout_of_listview_helper = 2130903153;
		public static final int layout_of_recycle_view_helper = 2130903154;
		public static final int layout_of_store_filter_listrow_child = 2130903155;
		public static final int layout_of_store_filter_listrow_group = 2130903156;
		public static final int layout_of_store_filter_popup = 2130903157;
		public static final int layout_of_super_dialog = 2130903158;
		public static final int layout_quick_login_dialog = 2130903159;
		public static final int layout_quick_signup_dialog = 2130903160;
		public static final int layout_twowayview = 2130903161;
		public static final int listrow_details = 2130903162;
		public static final int listrow_group = 2130903163;
		public static final int message_layout = 2130903168;
		public static final int message_layout_with_action = 2130903169;
		public static final int pre_loader_layout = 2130903183;
		public static final int progress_hud = 2130903185;
		public static final int public_notes_list_item = 2130903188;
		public static final int sound_player_layout = 2130903199;
		public static final int sound_player_layout_notification = 2130903200;
		public static final int table_of_content_fragment = 2130903202;
		public static final int total_in_basket = 2130903205;
		public static final int web_view = 2130903206;
		public static final int widget_on_study_layout = 2130903211;
	}

	public static final class menu {
		public static final int about = 2131755008;
		public static final int book_overview = 2131755009;

		public static final int collection_editor = 2131755012;

		public static final int login = 2131755018;
		public static final int main = 2131755019;
		public static final int menu_fragment_home = 2131755021;
		public static final int menu_fragment_library = 2131755022;

		public static final int search = 2131755025;
	}

	public static final class raw {
		public static final int gtm_analytics = 2131165184;
	}

	public static final class string {
		public static final int Ok = 2131230753;
		public static final int USSD_run = 2131230754;
		public static final int about_book = 2131230756;
		public static final int about_fennodor = 2131230757;
		public static final int about_fennodor_co = 2131230758;
		public static final int accessibility_service_description = 2131230774;
		public static final int action_forgot_password = 2131230775;
		public static final int action_gift_code = 2131230776;
		public static final int action_off_code = 2131230777;
		public static final int action_question = 2131230778;
		public static final int action_rate_fennodor = 2131230779;
		public static final int action_settings = 2131230780;
		public static final int action_share_fennodor = 2131230781;
		public static final int action_sign_in_register = 2131230782;
		public static final int action_sign_in_short = 2131230783;
		public static final int addBook = 2131230785;
		public static final int addBooks = 2131230786;
		public static final int addToBasket = 2131230787;
		public static final int add_collection = 2131230789;
		public static final int all = 2131230794;
		public static final int allCart = 2131230795;
		public static final int allMyBooks = 2131230796;
		public static final int allMyDownlaodBooks = 2131230797;
		public static final int all_books_in_category_key = 2131230798;
		public static final int all_files_deleted = 2131230799;
		public static final int already_registered = 2131230800;
	public static final int app_name = 2131230803;
	public static final int are_you_sure_to_delete = 2131230807;
		public static final int are_you_sure_to_delete_selected_books = 2131230808;
		public static final int are_you_sure_to_download_all_books = 2131230809;
		public static final int arzyabi = 2131230810;
		public static final int auth_google_play_services_client_facebook_display_name = 2131230812;
	public static final int auth_google_play_services_client_google_display_name = 2131230813;
		public static final int author = 2131230814;
		public static final int authorBooks = 2131230815;
		public static final int average_rating_is = 2131230817;
		public static final int awards = 2131230818;
		public static final int basFree = 2131230819;
		public static final int basketTitle = 2131230820;
		public static final int blank = 2131230821;
		public static final int bookAuthor = 2131230822;
		public static final int bookPublisher = 2131230823;
		public static final int bookTitle = 2131230824;
	public static final int book_request = 2131230828;
	public static final int book_request_error = 2131230829;
	public static final int book_toc = 2131230830;
		public static final int books = 2131230834;
		public static final int btnAddedBookBasket = 2131230838;
		public static final int btn_final_buy = 2131230839;
		public static final int busy_downloading = 2131230840;
		public static final int buy_OV = 2131230841;
		public static final int buy_book = 2131230842;
		public static final int cancel = 2131230848;
		public static final int cancel_bazgasht = 2131230849;
		public static final int cancel_download = 2131230851;
		public static final int cancel_in_download = 2131230852;
		public static final int cancle = 2131230855;
		public static final int card_fennodor_facebook = 2131230860;
		public static final int card_text_library = 2131230861;
		public static final int card_text_recommended = 2131230862;
		public static final int card_text_week_top = 2131230863;
		public static final int cards_news = 2131230864;
		public static final int cartBank = 2131230865;
		public static final int categories = 2131230866;
		public static final int changeLogTitle = 2131230867;
		public static final int choose_from_millions = 2131230868;
		public static final int collection = 2131230873;
		public static final int com_crashlytics_android_build_id = 2131230874;
		public static final int commentDeleteDialog = 2131230875;
		public static final int commentSubmit = 2131230876;
		public static final int commentSubmitDialog = 2131230877;
		public static final int common_android_wear_notification_needs_update_text = 2131230720;
		public static final int common_android_wear_update_text = 2131230721;
		public static final int common_android_wear_update_title = 2131230722;
		public static final int common_google_play_services_api_unavailable_text = 2131230723;
		public static final int common_google_play_services_enable_button = 2131230724;
		public static final int common_google_play_services_enable_text = 2131230725;
		public static final int common_google_play_services_enable_title = 2131230726;
		public static final int common_google_play_services_error_notification_requested_by_msg = 2131230727;
		public static final int common_google_play_services_install_button = 2131230728;
		public static final int common_google_play_services_install_text_phone = 2131230729;
		public static final int common_google_play_services_install_text_tablet = 2131230730;
		public static final int common_google_play_services_install_title = 2131230731;
		public static final int common_google_play_services_invalid_account_text = 2131230732;
		public static final int common_google_play_services_invalid_account_title = 2131230733;
		public static final int common_google_play_services_needs_enabling_title = 2131230734;
		public static final int common_google_play_services_network_error_text = 2131230735;
		public static final int common_google_play_services_network_error_title = 2131230736;
		public static final int common_google_play_services_notification_needs_update_title = 2131230737;
		public static final int common_google_play_services_notification_ticker = 2131230738;
		public static final int common_google_play_services_sign_in_failed_text = 2131230739;

		public static final int common_google_play_services_sign_in_failed_title = 2131230740;

		public static final int common_google_play_services_unknown_issue = 2131230741;
		public static final int common_google_play_services_unsupported_text = 2131230742;
		public static final int common_google_play_services_unsupported_title = 2131230743;
		public static final int common_google_play_services_update_button = 2131230744;
		public static final int common_google_play_services_update_text = 2131230745;
		public static final int common_google_play_services_update_title = 2131230746;
		public static final int common_google_play_services_updating_text = 2131230747;
		public static final int common_google_play_services_updating_title = 2131230748;
		public static final int common_open_on_phone = 2131230749;
		public static final int common_signin_button_text = 2131230750;
		public static final int common_signin_button_text_long = 2131230751;
	public static final int confirmForUssdSuccessful = 2131230878;
	public static final int contactUs = 2131230880;
		public static final int contact_fennodor = 2131230881;
		public static final int continueInChangeLog = 2131230882;
		public static final int create_account = 2131230890;
		public static final int currency_toman = 2131230891;
		public static final int d_h_m = 2131230894;
		public static final int dastebandi = 2131230895;
		public static final int delete_book = 2131230905;
		public static final int discountCode = 2131230908;
		public static final int discounthint = 2131230909;
		public static final int dollar = 2131230913;
	public static final int download = 2131230914;
	public static final int download_book_finished = 2131230915;
		public static final int download_error_please_try_again = 2131230917;
	public static final int download_in_progress = 2131230918;
	public static final int download_sample_book_finished = 2131230919;
		public static final int download_started = 2131230920;
	public static final int download_this = 2131230921;
		public static final int download_will_be_started = 2131230922;
	public static final int downloading_book = 2131230924;
	public static final int downloading_sample_book = 2131230925;
		public static final int editBTNComment = 2131230932;
		public static final int editInfo = 2131230933;
		public static final int emoji_arrow_left = 2131230936;
		public static final int enter = 2131230939;
		public static final int enterEmailLabel = 2131230940;
		public static final int enter_collection_name = 2131230941;
	public static final int errorInMoreLoading = 2131230946;
	public static final int errorInOpenBook = 2131230947;
		public static final int errorLoading = 2131230948;
		public static final int error_config = 2131230949;
	public static final int error_field_required = 2131230950;
		public static final int error_in_download = 2131230951;
		public static final int error_incorrect_password = 2131230952;
	public static final int error_invalid_email = 2131230953;
	public static final int error_invalid_password = 2131230954;
	public static final int error_while_fetching_IAP = 2131230956;
	public static final int error_while_fetching_book = 2131230957;
		public static final int error_while_login = 2131230958;
		public static final int failForUssd = 2131230960;
		public static final int female = 2131230962;
		public static final int fidiBon = 2131230963;
		public static final int fidiBonTxt = 2131230964;
		public static final int fidiDescription = 2131230965;
		public static final int fennodor_for_about_box = 2131230966;
		public static final int fennodor_in_social_networks = 2131230967;
public static final int fidibonProfile = 2131230968;
		public static final int file_added_to_download_queue = 2131230969;
		public static final int file_error_please_download_again = 2131230970;
		public static final int final_buy = 2131230972;
		public static final int find_your_next_read = 2131230973;

public static final int free = 2131230978;
public static final int freeEn = 2131230979;
		public static final int ga_trackingId = 2131230980;
		public static final int gcm_deleted = 2131230981;
		public static final int gcm_error = 2131230982;
		public static final int gcm_message = 2131230983;
		public static final int gcm_recoverable_error = 2131230984;
		public static final int gcm_registered = 2131230985;
		public static final int gcm_unregistered = 2131230986;
		public static final int genderTitle = 2131230987;
		public static final int gift = 2131230989;
		public static final int goto_page = 2131230991;
		public static final int grid = 2131230992;
		public static final int guest_user = 2131230993;
		public static final int hello_world = 2131230994;
		public static final int help_basket = 2131230995;
		public static final int help_bookRequst = 2131230996;
		public static final int help_bottombar = 2131230997;
		public static final int help_checking_ownership = 2131230998;
		public static final int help_reading_book = 2131230999;
		public static final int help_setting_book = 2131231000;
		public static final int hint_search_for_book = 2131231006;
		public static final int home = 2131231007;
		public static final int home_btn_free_books = 2131231008;
		public static final int home_btn_help = 2131231009;
		public static final int home_btn_mylibrary = 2131231010;
		public static final int home_btn_recent_books = 2131231011;
		public static final int home_btn_share = 2131231012;
		public static final int home_btn_social_networks = 2131231013;
		public static final int home_btn_store = 2131231014;
		public static final int home_btn_week_top_seller = 2131231015;
		public static final int home_drawer_all_my_books = 2131231016;
		public static final int home_drawer_download_all_books = 2131231017;
		public static final int home_drawer_downloaded_samples = 2131231018;
		public static final int home_drawer_favorites = 2131231019;
		public static final int home_drawer_ive_read = 2131231020;
		public static final int home_drawer_manage_library = 2131231021;
		public static final int home_drawer_my_books = 2131231022;
		public static final int home_drawer_sync_notes = 2131231023;
		public static final int host = 2131231024;
		public static final int increasCache = 2131231032;
		public static final int increaseCache = 2131231033;
		public static final int installAppsBtnCancel = 2131231036;
		public static final int installAppsBtnDownload = 2131231037;
		public static final int installAppsBtnTry = 2131231038;
		public static final int installAppsErrorTxt = 2131231039;
		public static final int installAppsTxt = 2131231040;
		public static final int invalid_login = 2131231043;
		public static final int jump_to_parent_category = 2131231044;
		public static final int jump_to_parent_category_2 = 2131231045;
		public static final int lbl_free = 2131231052;
		public static final int lbl_i_agree = 2131231054;
		public static final int lbl_i_agreeT = 2131231055;
		public static final int lbl_unknown = 2131231060;
		public static final int libFree = 2131231062;
		public static final int library = 2131231063;
		public static final int list = 2131231064;
		public static final int loading_book = 2131231066;
		public static final int loading_preview = 2131231069;
		public static final int login_progress_signing_in = 2131231073;
	public static final int login_welcome = 2131231074;
	public static final int logout = 2131231075;
	public static final int logout_will_clear_data = 2131231076;
		public static final int male = 2131231079;
		public static final int manage_library_devices = 2131231080;
		public static final int menu_item_about = 2131231082;
		public static final int menu_item_contact_us = 2131231083;
		public static final int menu_item_downloadmanager = 2131231084;
		public static final int menu_item_help = 2131231085;
		public static final int menu_item_import_items = 2131231086;
		public static final int menu_item_news = 2131231087;
		public static final int menu_item_rate_fennodor = 2131231088;
		public static final int menu_item_settings = 2131231089;
		public static final int menu_item_sync = 2131231090;
		public static final int menu_item_sync_highligts_notes_and_bookmarks = 2131231091;
		public static final int mock_cat_1 = 2131231092;
		public static final int mock_cat_2 = 2131231093;
		public static final int mock_cat_3 = 2131231094;
		public static final int mock_publisher = 2131231095;
		public static final int mock_translator = 2131231096;
		public static final int most_recent_in_fennodor = 2131231098;
		public static final int msgRunning = 2131231099;
		public static final int myCreditL = 2131231102;
		public static final int my_library = 2131231103;
		public static final int my_library_book = 2131231104;
		public static final int n_books_removed_from_library = 2131231105;
		public static final int n_items_in_collection = 2131231106;
		public static final int n_items_will_be_deleted = 2131231107;
	public static final int networkForeBookPass = 2131231108;
		public static final int new_books = 2131231110;
		public static final int new_version = 2131231111;
		public static final int new_version_available = 2131231112;
		public static final int no = 2131231116;
		public static final int no_buying_in_bazaar_version = 2131231122;
	public static final int no_internet = 2131231125;
public static final int notFind = 2131231134;
		public static final int notFindComment = 2131231135;
	public static final int notFindInfo = 2131231136;
	public static final int notFoundBook = 2131231137;
		public static final int notFoundBookDetail = 2131231138;
		public static final int notFoundBookInDashboard = 2131231139;
	public static final int notSetName = 2131231140;
		public static final int offline = 2131231146;
	public static final int ok = 2131231147;
		public static final int on_your_desktop = 2131231150;
		public static final int options_clear = 2131231155;
		public static final int options_exit = 2131231156;
		public static final int options_register = 2131231157;
		public static final int options_unregister = 2131231158;
		public static final int overview = 2131231162;
		public static final int packageId = 2131231163;
		public static final int pages_turned = 2131231178;
	public static final int password_mismatch = 2131231180;
	public static final int paused_download_sample_this = 2131231181;
	public static final int paused_download_this = 2131231182;
		public static final int payWithUssd = 2131231183;
		public static final int payWithWeb = 2131231184;
	public static final int percent_downloaded = 2131231185;
	public static final int please_check_agreement = 2131231187;
		public static final int please_login_first = 2131231188;
		public static final int please_rate = 2131231189;
		public static final int please_repeat_password = 2131231190;
		public static final int press_again_for_exit = 2131231311;
	public static final int preview = 2131231314;
		public static final int price = 2131231315;
		public static final int prompt_email = 2131231320;
		public static final int prompt_family = 2131231321;
		public static final int prompt_mobile = 2131231322;
		public static final int prompt_name = 2131231323;
		public static final int prompt_password = 2131231324;
		public static final int prompt_password_repeat = 2131231325;
		public static final int ptr_last_updated = 2131231326;
		public static final int ptr_pull_to_refresh = 2131231327;
		public static final int ptr_refreshing = 2131231328;
		public static final int ptr_release_to_refresh = 2131231329;
		public static final int publisher = 2131231331;
	public static final int publisherBooks = 2131231332;
		public static final int question_mark = 2131231333;
		public static final int rateIt = 2131231334;
		public static final int ratedLbl = 2131231335;

		public static final int read_more = 2131231337;
		public static final int readers_reviews = 2131231338;
		public static final int reading_info = 2131231339;
	public static final int reading_sample_book = 2131231340;
	public static final int reading_the_book = 2131231341;
		public static final int reading_time = 2131231342;
		public static final int recommended = 2131231343;
		public static final int recommended_for_you = 2131231344;
		public static final int refresh = 2131231345;

		public static final int refresh_store = 2131231346;
		public static final int register = 2131231347;
		public static final int register_succeessful = 2131231348;
		public static final int removeFromBasket = 2131231349;
		public static final int retry = 2131231351;

		public static final int rial = 2131231353;
		public static final int root_category = 2131231355;
		public static final int sample = 2131231356;
		public static final int sample_buy_OV = 2131231357;
		public static final int saveUserInfo = 2131231359;
		public static final int save_collection = 2131231360;
		public static final int scheme = 2131231369;
		public static final int searchHint = 2131231371;
		public static final int searchHintLib = 2131231372;
	public static final int search_error = 2131231378;
	public static final int search_hint = 2131231381;
		public static final int search_not_found_in_local_lib = 2131231386;
		public static final int search_not_found_in_store = 2131231387;
		public static final int selectBook = 2131231396;
		public static final int selectLang = 2131231397;
		public static final int send = 2131231400;
		public static final int senderId = 2131231401;
		public static final int server_register_error = 2131231403;
		public static final int server_registered = 2131231404;
		public static final int server_registering = 2131231405;
		public static final int server_unregister_error = 2131231406;
		public static final int server_unregistered = 2131231407;
	public static final int shareFennodor = 2131231436;
	public static final int share_fennodor_with_friends = 2131231437;
	public static final int share_with_friends = 2131231438;
		public static final int shelves = 2131231439;
		public static final int shelvesMore = 2131231440;
		public static final int shetaab = 2131231442;
		public static final int similarBooks = 2131231448;
		public static final int sort = 2131231456;
		public static final int sort_auhtor = 2131231457;
		public static final int sort_bestseller = 2131231458;
		public static final int sort_lastread = 2131231459;
		public static final int sort_recent = 2131231460;
		public static final int sort_sort_by = 2131231461;
		public static final int sort_title = 2131231462;
		public static final int sort_title_view = 2131231463;
		public static final int store = 2131231466;
		public static final int store_filter = 2131231467;
		public static final int store_new_releases = 2131231468;
		public static final int store_recent_books = 2131231469;
		public static final int store_topsellers = 2131231470;
		public static final int syncing_user_books_already_done = 2131231474;
		public static final int syncing_user_books_in_progress = 2131231475;
		public static final int t10000 = 2131231476;
		public static final int t2000 = 2131231477;
		public static final int t20000 = 2131231478;
		public static final int t30000 = 2131231479;
		public static final int t5000 = 2131231480;
		public static final int terms_of_use = 2131231481;
		public static final int title_activity_about = 2131231491;
		public static final int title_activity_book_overview = 2131231492;
		public static final int title_activity_buy = 2131231493;
		public static final int title_activity_collection_editor = 2131231494;
		public static final int title_activity_login = 2131231496;
		public static final int title_activity_main = 2131231497;
		public static final int title_activity_search = 2131231498;
		public static final int toast_you_are_not_logged = 2131231504;
	public static final int toast_you_have_no_books_downloaded = 2131231505;
	public static final int top50books = 2131231509;
	public static final int totalInBasket = 2131231510;
	public static final int totalPrice = 2131231511;
	public static final int translator = 2131231512;
		public static final int under_1000_toman = 2131231514;
		public static final int under_2000_toman = 2131231515;
	public static final int unsuccessful_download_click_to_retry = 2131231517;
		public static final int updated = 2131231518;
		public static final int userComments = 2131231520;
		public static final int userCommentsContinue = 2131231521;
		public static final int user_account = 2131231522;
	public static final int userwhobuy = 2131231523;
		public static final int ussd = 2131231524;
		public static final int ussdDes = 2131231525;
	public static final int visitFennodorStore = 2131231528;
		public static final int vitirin = 2131231529;
		public static final int vitrin = 2131231530;
		public static final int waiting = 2131231531;
	public static final int wifi_setting = 2131231532;
	public static final int wishBooks = 2131231534;
	public static final int yes = 2131231536;
	public static final int you_have_purchased_book = 2131231537;

	public static final int you_have_purchased_book_detailed = 2131231538;
	public static final int your_network_is_off = 2131231540;
	}

	public static final class style {
		public static final int ActionBarTabStyle_Fennodor = 2131427391;
		public static final int ActionBar_Solid_Fennodor = 2131427388;
		public static final int ActionBar_Transparent_Fennodor = 2131427389;
		public static final int ActionButton_CloseMode_Fennodor = 2131427392;
		public static final int ActionModeCloseButton = 2131427393;
		public static final int ActivityTransparent = 2131427394;
		public static final int AppBaseTheme = 2131427330;
		public static final int AppTheme = 2131427331;
		public static final int DialogTheme = 2131427400;
		public static final int DropDownListView_Fennodor = 2131427402;
		public static final int DropDownNav_Fennodor = 2131427403;
		public static final int HelpDialogTheme = 2131427404;
		public static final int LoginFormContainer = 2131427328;
		public static final int MainActivityTheme = 2131427406;
		public static final int NoTitleBar = 2131427412;
	public static final int NumberProgressBar_Beauty_Red = 2131427413;
		public static final int NumberProgressBar_Default = 2131427414;
	public static final int NumberProgressBar_Funny_Orange = 2131427415;
		public static final int NumberProgressBar_Grace_Yellow = 2131427416;
		public static final int NumberProgressBar_Passing_Green = 2131427417;
		public static final int NumberProgressBar_Relax_Blue = 2131427418;
	public static final int NumberProgressBar_Twinkle_Night = 2131427419;
		public static final int NumberProgressBar_Warning_Red = 2131427420;
	public static final int PauseDialog = 2131427421;
		public static final int PauseDialogAnimation = 2131427422;
	public static final int PopupMenu_Fennodor = 2131427423;
		public static final int ProgressBar_Fennodor = 2131427424;
		public static final int ProgressHUD = 2131427425;
	public static final int Theme_Fennodor = 2131427448;
		public static final int Theme_Fennodor_Widget = 2131427449;

		public static final int Theme_Transparent = 2131427453;
		public static final int c = 2131427329;
		public static final int epubSettingDark = 2131427477;
	public static final int epubSettingDarkP = 2131427478;
	public static final int ratingBarBO = 2131427479;
	public static final int ratingBarBOForUser = 2131427480;
	}

	public static final class styleable {
		public static final int CircleIndicator_ci_animator = 3;
		public static final int CircleIndicator_ci_animator_reverse = 4;
		public static final int CircleIndicator_ci_drawable = 5;
		public static final int CircleIndicator_ci_drawable_unselected = 6;
		public static final int CircleIndicator_ci_height = 1;
		public static final int CircleIndicator_ci_margin = 2;

		public static final int CircleIndicator_ci_width = 0;

		public static final int CircleIndicator_gravity = 8;

		public static final int CircleIndicator_orientation = 7;
		public static final int[] CircleIndicator = new int[] { R.attr.ci_width,
				R.attr.ci_height, R.attr.ci_margin, R.attr.ci_animator,
				R.attr.ci_animator_reverse, R.attr.ci_drawable,
				R.attr.ci_drawable_unselected, R.attr.orientation,
				R.attr.gravity };
		public static final int ExpandableTextView_animAlphaStart = 2;
		public static final int ExpandableTextView_animDuration = 1;
		public static final int ExpandableTextView_collapseDrawable = 4;
		public static final int ExpandableTextView_expandDrawable = 3;
		public static final int ExpandableTextView_maxCollapsedLines = 0;
		public static final int[] ExpandableTextView = new int[] {
				R.attr.maxCollapsedLines, R.attr.animDuration,
				R.attr.animAlphaStart, R.attr.expandDrawable,
				R.attr.collapseDrawable };

		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] LoadingImageView = new int[] {
				R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio,
				R.attr.circleCrop };
		public static final int MaxWidthLinearLayout_Layout_layout_maxWidth = 0;

		public static final int[] MaxWidthLinearLayout_Layout = new int[] { R.attr.layout_maxWidth };
		public static final int NumberProgressBar_max = 1;
		public static final int NumberProgressBar_progress = 0;
		public static final int NumberProgressBar_progress_reached_bar_height = 4;
		public static final int NumberProgressBar_progress_reached_color = 3;
		public static final int NumberProgressBar_progress_text_color = 7;
		public static final int NumberProgressBar_progress_text_offset = 8;

	public static final int NumberProgressBar_progress_text_size = 6;

		public static final int NumberProgressBar_progress_text_visibility = 9;
		public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		public static final int NumberProgressBar_progress_unreached_color = 2;

	public static final int[] NumberProgressBar = new int[] {
				R.attr.progress, R.attr.max, R.attr.progress_unreached_color,
				R.attr.progress_reached_color,
				R.attr.progress_reached_bar_height,
				R.attr.progress_unreached_bar_height,
				R.attr.progress_text_size, R.attr.progress_text_color,
				R.attr.progress_text_offset, R.attr.progress_text_visibility };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;
		public static final int[] RecyclerView = new int[] {
				android.R.attr.orientation, R.attr.layoutManager,
				R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd };
		public static final int Themes_numberProgressBarStyle = 0;
		public static final int[] Themes = new int[] { R.attr.numberProgressBarStyle };
	}

	public static final class xml {
		public static final int analytics_global_config = 2131099648;
		public static final int app_tracker = 2131099649;
		public static final int ecommerce_tracker = 2131099651;
		public static final int global_tracker = 2131099652;
		public static final int searchable = 2131099654;
	}
}
