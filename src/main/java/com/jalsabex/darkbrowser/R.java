package com.jalsabex.darkbrowser;

public final class R {
    public static final class color {

        private color() {
        }

        public static int black = 2131034145;

        public static int ic_launcher_background = 2131034224;

        public static int purple_200 = 2131034314;

        public static int purple_500 = 2131034315;

        public static int purple_700 = 2131034316;

        public static int teal_200 = 2131034330;

        public static int teal_700 = 2131034331;

        public static int white = 2131034338;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int add_icon = 2131165270;

        public static int app_icon = 2131165271;

        public static int app_icon_light = 2131165272;

        public static int app_icon_only = 2131165273;

        public static int app_icon_only_light = 2131165274;

        public static int fire = 2131165310;

        public static int icon_about = 2131165325;

        public static int icon_add = 2131165326;

        public static int icon_amazon = 2131165327;

        public static int icon_apple = 2131165328;

        public static int icon_back = 2131165329;

        public static int icon_baidu = 2131165330;

        public static int icon_bell = 2131165331;

        public static int icon_bg = 2131165332;

        public static int icon_bin = 2131165333;

        public static int icon_blur = 2131165334;

        public static int icon_bug = 2131165335;

        public static int icon_bug_fill = 2131165336;

        public static int icon_chatgpt = 2131165337;

        public static int icon_checkfill = 2131165338;

        public static int icon_clear = 2131165339;

        public static int icon_clearfill = 2131165340;

        public static int icon_close = 2131165341;

        public static int icon_close_hex = 2131165342;

        public static int icon_coffee_fill_heart = 2131165343;

        public static int icon_coffee_outline_heart = 2131165344;

        public static int icon_cookie = 2131165345;

        public static int icon_copy = 2131165346;

        public static int icon_darkmode = 2131165347;

        public static int icon_daytoggle = 2131165348;

        public static int icon_default = 2131165349;

        public static int icon_delete = 2131165350;

        public static int icon_desktop = 2131165351;

        public static int icon_desktop1 = 2131165352;

        public static int icon_down = 2131165353;

        public static int icon_download = 2131165354;

        public static int icon_download2 = 2131165355;

        public static int icon_duckduckgo = 2131165356;

        public static int icon_edit = 2131165357;

        public static int icon_empty = 2131165358;

        public static int icon_erase = 2131165359;

        public static int icon_extension = 2131165360;

        public static int icon_favorite = 2131165361;

        public static int icon_favorite_outline = 2131165362;

        public static int icon_favorites = 2131165363;

        public static int icon_fb = 2131165364;

        public static int icon_feedback = 2131165365;

        public static int icon_findonpage = 2131165366;

        public static int icon_frw = 2131165367;

        public static int icon_fullscreen = 2131165368;

        public static int icon_github = 2131165369;

        public static int icon_globe = 2131165370;

        public static int icon_globe2 = 2131165371;

        public static int icon_gmail = 2131165372;

        public static int icon_google = 2131165373;

        public static int icon_google1 = 2131165374;

        public static int icon_history = 2131165375;

        public static int icon_home = 2131165376;

        public static int icon_inprogressdownload = 2131165377;

        public static int icon_insta = 2131165378;

        public static int icon_left = 2131165379;

        public static int icon_lightbulb = 2131165380;

        public static int icon_lightmode = 2131165381;

        public static int icon_linkedin = 2131165382;

        public static int icon_lock = 2131165383;

        public static int icon_lockfill = 2131165384;

        public static int icon_lunch = 2131165385;

        public static int icon_meal = 2131165386;

        public static int icon_microsoft = 2131165387;

        public static int icon_more = 2131165388;

        public static int icon_netflix = 2131165389;

        public static int icon_nighttoggle = 2131165390;

        public static int icon_pause = 2131165391;

        public static int icon_play = 2131165392;

        public static int icon_print = 2131165393;

        public static int icon_privacy = 2131165394;

        public static int icon_rate1 = 2131165395;

        public static int icon_rate2 = 2131165396;

        public static int icon_rate3 = 2131165397;

        public static int icon_reddit = 2131165398;

        public static int icon_refresh = 2131165399;

        public static int icon_reload = 2131165400;

        public static int icon_remove = 2131165401;

        public static int icon_right = 2131165402;

        public static int icon_savepg = 2131165403;

        public static int icon_search = 2131165404;

        public static int icon_setting = 2131165405;

        public static int icon_setting1 = 2131165406;

        public static int icon_share = 2131165407;

        public static int icon_share1 = 2131165408;

        public static int icon_share1_fill = 2131165409;

        public static int icon_shareapp = 2131165410;

        public static int icon_smilebad = 2131165411;

        public static int icon_smilegood = 2131165412;

        public static int icon_sort = 2131165413;

        public static int icon_spotify = 2131165414;

        public static int icon_staroutline = 2131165415;

        public static int icon_tab = 2131165416;

        public static int icon_theme = 2131165417;

        public static int icon_tiktok = 2131165418;

        public static int icon_tracker = 2131165419;

        public static int icon_twitch = 2131165420;

        public static int icon_twitter = 2131165421;

        public static int icon_up = 2131165422;

        public static int icon_update = 2131165423;

        public static int icon_whatsapp = 2131165424;

        public static int icon_wiki = 2131165425;
    }

    public static final class font {
        private font() {
        }

        public static int productsans_black = 2131230720;

        public static int productsans_blackitalic = 2131230721;

        public static int productsans_bold = 2131230722;

        public static int productsans_bolditalic = 2131230723;

        public static int productsans_italic = 2131230724;

        public static int productsans_light = 2131230725;

        public static int productsans_lightitalic = 2131230726;

        public static int productsans_medium = 2131230727;

        public static int productsans_mediumitalic = 2131230728;

        public static int productsans_regular = 2131230729;

        public static int productsans_thin = 2131230730;

        public static int productsans_thinitalic = 2131230731;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_foreground = 2131558401;

        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {
        }

        public static int ONESIGNAL_APP_ID = 2131755008;

        public static int app_name = 2131755037;

        public static int app_settings = 2131755038;

        public static int app_themes = 2131755039;

        public static int app_version_current = 2131755040;

        public static int browser_actions = 2131755043;

        public static int buy_me_coffee = 2131755044;

        public static int clear_all_tabs = 2131755056;

        public static int close_tab = 2131755060;

        public static int copy_link = 2131755079;

        public static int default_web_client_id = 2131755083;

        public static int desktop_mode = 2131755084;

        public static int downloads = 2131755085;

        public static int exit_done = 2131755088;

        public static int exit_text = 2131755089;

        public static int extension_beta_description = 2131755100;

        public static int favorite = 2131755106;

        public static int find_on_page = 2131755108;

        public static int firebase_database_url = 2131755109;

        public static int gcm_defaultSenderId = 2131755110;

        public static int goBack_text = 2131755111;

        public static int google_api_key = 2131755112;

        public static int google_app_id = 2131755113;

        public static int google_crash_reporting_api_key = 2131755114;

        public static int google_storage_bucket = 2131755115;

        public static int modal_bottom_sheet_drag_handle = 2131755184;

        public static int newTab_text = 2131755221;

        public static int new_tab = 2131755222;

        public static int no_tabs_open = 2131755223;

        public static int off = 2131755227;

        public static int on = 2131755228;

        public static int page_options = 2131755229;

        public static int privacy_report_description = 2131755238;

        public static int privacy_report_icon_description = 2131755239;

        public static int project_id = 2131755240;

        public static int rate_app_button_label = 2131755243;

        public static int rate_app_message = 2131755244;

        public static int rate_dialog_average_subtitle = 2131755245;

        public static int rate_dialog_bad_subtitle = 2131755246;

        public static int rate_dialog_dismiss_button = 2131755247;

        public static int rate_dialog_feedback_button = 2131755248;

        public static int rate_dialog_feedback_placeholder = 2131755249;

        public static int rate_dialog_filled_star = 2131755250;

        public static int rate_dialog_good_subtitle = 2131755251;

        public static int rate_dialog_help_spread_word_subtitle = 2131755252;

        public static int rate_dialog_initial_subtitle = 2131755253;

        public static int rate_dialog_outlined_star = 2131755254;

        public static int rate_dialog_rate_now_button = 2131755255;

        public static int rating_button_bad = 2131755256;

        public static int rating_button_good = 2131755257;

        public static int rating_button_initial = 2131755258;

        public static int rating_star_content_description_selected = 2131755259;

        public static int rating_star_content_description_unselected = 2131755260;

        public static int rating_tagline_bad = 2131755261;

        public static int rating_tagline_good = 2131755262;

        public static int rating_tagline_initial = 2131755263;

        public static int rating_title = 2131755264;

        public static int report_feedback_bug_placeholder = 2131755265;

        public static int report_feedback_feature_placeholder = 2131755266;

        public static int report_feedback_general_placeholder = 2131755267;

        public static int report_feedback_too_short_error = 2131755268;

        public static int report_screen_exit_icon_desc = 2131755269;

        public static int report_screen_exit_text = 2131755270;

        public static int report_screen_feedback_placeholder = 2131755271;

        public static int report_screen_icon_description = 2131755272;

        public static int report_screen_submit_button = 2131755273;

        public static int report_screen_subtitle = 2131755274;

        public static int report_screen_title = 2131755275;

        public static int report_screen_type_title = 2131755276;

        public static int report_type_bug = 2131755277;

        public static int report_type_bug_icon_desc = 2131755278;

        public static int report_type_feature = 2131755279;

        public static int report_type_feature_icon_desc = 2131755280;

        public static int report_type_feedback = 2131755281;

        public static int report_type_feedback_icon_desc = 2131755282;

        public static int save_page = 2131755283;

        public static int share = 2131755286;

        public static int share_app = 2131755287;

        public static int share_url_title = 2131755288;

        public static int support_button_text = 2131755293;

        public static int support_buy_me_coffee_desc = 2131755294;

        public static int support_developer_title = 2131755295;

        public static int support_option_coffee = 2131755296;

        public static int support_option_coffee_desc = 2131755297;

        public static int support_option_coffee_icon_desc = 2131755298;

        public static int support_option_coffee_price = 2131755299;

        public static int support_option_coffee_title = 2131755300;

        public static int support_option_dinner = 2131755301;

        public static int support_option_dinner_desc = 2131755302;

        public static int support_option_dinner_icon_desc = 2131755303;

        public static int support_option_dinner_price = 2131755304;

        public static int support_option_dinner_title = 2131755305;

        public static int support_option_large_desc = 2131755306;

        public static int support_option_large_title = 2131755307;

        public static int support_option_lunch = 2131755308;

        public static int support_option_lunch_desc = 2131755309;

        public static int support_option_lunch_icon_desc = 2131755310;

        public static int support_option_lunch_price = 2131755311;

        public static int support_option_lunch_title = 2131755312;

        public static int support_option_medium_desc = 2131755313;

        public static int support_option_medium_title = 2131755314;

        public static int support_option_small_desc = 2131755315;

        public static int support_option_small_title = 2131755316;

        public static int support_options_title = 2131755317;

        public static int support_screen_exit_text = 2131755318;

        public static int support_screen_subtitle = 2131755319;

        public static int support_screen_support_button = 2131755320;

        public static int support_screen_title = 2131755321;

        public static int support_screen_type_title = 2131755322;

        public static int support_section1_desc = 2131755323;

        public static int support_section1_title = 2131755324;

        public static int support_section2_desc = 2131755325;

        public static int support_section2_title = 2131755326;

        public static int support_section3_desc = 2131755327;

        public static int support_section3_title = 2131755328;

        public static int support_section4_desc = 2131755329;

        public static int support_section4_title = 2131755330;

        public static int support_share_app_desc = 2131755331;

        public static int tabs = 2131755334;

        public static int tabs_cleared = 2131755335;

        public static int thank_you_support = 2131755337;

        public static int undo = 2131755340;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_DarkBrowser = 2131820955;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2131951616;

        public static int data_extraction_rules = 2131951618;

        public static int filepaths = 2131951619;

        public static int remote_config_default = 2131951621;
    }

    private R() {
    }
}
