package de.renmevio.neueapps;

/**
 * Each constant is an Android resource ID of the form 0xPPTTEEEE: package byte 0x7f, type byte
 * 0x0c for every view ID in this class, then a 16-bit entry index. Example: LinearLayout1 =
 * 0x7f0c006d is package 0x7f, type 0x0c, entry 0x006d, or 2131492973 in decimal.
 */
public final class R$id {
    /**
     * These are compile-time constants, so Java copies the number into every class that reads it.
     * A class built against an older value keeps the old number until it is rebuilt. The number
     * must match the entry in the packaged resource table, or findViewById returns null or a
     * different view.
     */
    public static final int LinearLayout1 = 0x7f0c006d;
    public static final int RelativeLayout1 = 0x7f0c0095;
    public static final int TextView10 = 0x7f0c00c7;
    /**
     * Indices do not follow the order of the names. TextView9 is 0x00c6 and TextView10 is 0x00c7,
     * while textView1 is 0x006e. Never derive an ID from a neighbour's value or from the digits in
     * a name; always read the constant.
     */
    public static final int TextView9 = 0x7f0c00c6;
    /**
     * IDs with a shared prefix are not contiguous. abs__action_bar is 0x0055 but abs__home is
     * 0x0003, so a range check over one prefix would miss members.
     */
    public static final int abs__action_bar = 0x7f0c0055;
    public static final int abs__action_bar_container = 0x7f0c0054;
    public static final int abs__action_bar_subtitle = 0x7f0c0044;
    public static final int abs__action_bar_title = 0x7f0c0043;
    public static final int abs__action_context_bar = 0x7f0c0056;
    public static final int abs__action_menu_divider = 0x7f0c0005;
    public static final int abs__action_menu_presenter = 0x7f0c0006;
    public static final int abs__action_mode_bar = 0x7f0c0059;
    public static final int abs__action_mode_bar_stub = 0x7f0c0058;
    public static final int abs__action_mode_close_button = 0x7f0c0047;
    public static final int abs__activity_chooser_view_content = 0x7f0c0048;
    public static final int abs__checkbox = 0x7f0c0051;
    public static final int abs__content = 0x7f0c0050;
    public static final int abs__default_activity_button = 0x7f0c004b;
    public static final int abs__expand_activities_button = 0x7f0c0049;
    public static final int abs__home = 0x7f0c0003;
    public static final int abs__icon = 0x7f0c004d;
    public static final int abs__image = 0x7f0c004a;
    public static final int abs__imageButton = 0x7f0c0045;
    public static final int abs__list_item = 0x7f0c004c;
    public static final int abs__progress_circular = 0x7f0c0007;
    public static final int abs__progress_horizontal = 0x7f0c0008;
    public static final int abs__radio = 0x7f0c0053;
    public static final int abs__search_badge = 0x7f0c005c;
    public static final int abs__search_bar = 0x7f0c005b;
    public static final int abs__search_button = 0x7f0c005d;
    public static final int abs__search_close_btn = 0x7f0c0062;
    public static final int abs__search_edit_frame = 0x7f0c005e;
    public static final int abs__search_go_btn = 0x7f0c0064;
    public static final int abs__search_mag_icon = 0x7f0c005f;
    public static final int abs__search_plate = 0x7f0c0060;
    public static final int abs__search_src_text = 0x7f0c0061;
    public static final int abs__search_voice_btn = 0x7f0c0065;
    public static final int abs__shortcut = 0x7f0c0052;
    public static final int abs__split_action_bar = 0x7f0c0057;
    public static final int abs__submit_area = 0x7f0c0063;
    public static final int abs__textButton = 0x7f0c0046;
    public static final int abs__title = 0x7f0c004e;
    public static final int abs__titleDivider = 0x7f0c004f;
    public static final int abs__up = 0x7f0c0004;
    /**
     * Menu item IDs are view-type IDs under 0x0c, apart from the menu files in R$menu, which use
     * type 0x0f. MenuItem.getItemId() is compared against these values, never against R$menu
     * values.
     */
    public static final int action_sort = 0x7f0c011a;
    public static final int action_sort_alphabetical = 0x7f0c011c;
    public static final int action_sort_chronological = 0x7f0c011b;
    public static final int action_sort_rating = 0x7f0c011d;
    public static final int adjust_height = 0x7f0c0009;
    public static final int adjust_width = 0x7f0c000a;
    public static final int appadvice_dialog_icon_view = 0x7f0c0075;
    public static final int appadvice_dialog_intro_tv = 0x7f0c0077;
    public static final int appadvice_dialog_title_tv = 0x7f0c0076;
    public static final int attachment = 0x7f0c00e5;
    public static final int book_now = 0x7f0c0019;
    public static final int bottom = 0x7f0c0025;
    public static final int box_count = 0x7f0c0022;
    public static final int button = 0x7f0c0023;
    public static final int buyButton = 0x7f0c0015;
    public static final int buy_now = 0x7f0c001a;
    public static final int buy_with_google = 0x7f0c001b;
    public static final int center = 0x7f0c0028;
    public static final int child_fragment = 0x7f0c00a8;
    public static final int classic = 0x7f0c001d;
    public static final int com_facebook_body_frame = 0x7f0c008c;
    public static final int com_facebook_button_xout = 0x7f0c008e;
    public static final int com_facebook_login_activity_progress_bar = 0x7f0c007c;
    public static final int com_facebook_picker_activity_circle = 0x7f0c007b;
    public static final int com_facebook_picker_checkbox = 0x7f0c007e;
    public static final int com_facebook_picker_checkbox_stub = 0x7f0c0082;
    public static final int com_facebook_picker_divider = 0x7f0c0086;
    public static final int com_facebook_picker_done_button = 0x7f0c0085;
    public static final int com_facebook_picker_image = 0x7f0c007f;
    public static final int com_facebook_picker_list_section_header = 0x7f0c0083;
    public static final int com_facebook_picker_list_view = 0x7f0c007a;
    public static final int com_facebook_picker_profile_pic_stub = 0x7f0c0080;
    public static final int com_facebook_picker_row_activity_circle = 0x7f0c007d;
    public static final int com_facebook_picker_search_text = 0x7f0c008b;
    public static final int com_facebook_picker_title = 0x7f0c0081;
    public static final int com_facebook_picker_title_bar = 0x7f0c0088;
    public static final int com_facebook_picker_title_bar_stub = 0x7f0c0087;
    public static final int com_facebook_picker_top_bar = 0x7f0c0084;
    public static final int com_facebook_search_bar_view = 0x7f0c008a;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0c0090;
    public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0c008f;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0c008d;
    public static final int com_facebook_usersettingsfragment_login_button = 0x7f0c0093;
    public static final int com_facebook_usersettingsfragment_logo_image = 0x7f0c0091;
    public static final int com_facebook_usersettingsfragment_profile_name = 0x7f0c0092;
    /**
     * content_frame here (0x7f0c0094) differs from R$layout.content_frame (0x7f03002f) in its type
     * byte, and menu_frame and widget_item also appear in both classes. The same name in two
     * classes means two resources, so a layout ID passed to findViewById finds nothing.
     */
    public static final int content_frame = 0x7f0c0094;
    public static final int disableHome = 0x7f0c002d;
    public static final int donate_with_google = 0x7f0c001c;
    public static final int edit_query = 0x7f0c005a;
    public static final int empty_view = 0x7f0c0119;
    public static final int fb_login_btn = 0x7f0c00a2;
    public static final int fb_login_btn_logo = 0x7f0c00a3;
    public static final int fb_login_btn_separator = 0x7f0c00a4;
    public static final int fb_login_btn_txt = 0x7f0c00a5;
    public static final int fb_login_privacy_policy_body_txt = 0x7f0c00a7;
    public static final int fb_login_privacy_policy_header_txt = 0x7f0c00a6;
    public static final int fb_login_txt = 0x7f0c00a1;
    public static final int friends_apps_empty_header_fb_invite_btn = 0x7f0c0098;
    public static final int friends_apps_empty_header_fb_invite_rl = 0x7f0c0097;
    public static final int friends_apps_empty_header_fb_invite_separator = 0x7f0c009a;
    public static final int friends_apps_empty_header_fb_post_btn = 0x7f0c009d;
    public static final int friends_apps_empty_header_fb_post_rl = 0x7f0c009c;
    public static final int friends_apps_empty_header_fb_post_separator = 0x7f0c009f;
    public static final int friends_apps_empty_header_fb_post_txt = 0x7f0c00a0;
    public static final int friends_apps_empty_header_tv = 0x7f0c0096;
    /**
     * Both prefixes appear among the invite entries. friends_apps_empty_header_fb_invite_btn is
     * 0x0098 and friends_apps_emtpy_header_fb_invite__txt is 0x009b, so each name must be used
     * exactly as spelled.
     */
    public static final int friends_apps_emtpy_header_fb_invite__txt = 0x7f0c009b;
    public static final int friends_apps_emtpy_header_fb_invite_logo = 0x7f0c0099;
    public static final int friends_apps_emtpy_header_fb_post_logo = 0x7f0c009e;
    public static final int friends_apps_header_fb_btn_txt = 0x7f0c00b7;
    public static final int friends_apps_header_fb_dismiss_btn = 0x7f0c00b3;
    public static final int friends_apps_header_fb_invite_btn = 0x7f0c00b4;
    public static final int friends_apps_header_fb_invite_rl = 0x7f0c00b2;
    public static final int friends_apps_header_fb_logo = 0x7f0c00b5;
    public static final int friends_apps_header_separator = 0x7f0c00b6;
    public static final int friends_apps_header_tv = 0x7f0c00b1;
    public static final int friendsapp_entry_icon_view = 0x7f0c00aa;
    public static final int friendsapp_entry_image_view = 0x7f0c00ac;
    public static final int friendsapp_entry_layout = 0x7f0c00a9;
    public static final int friendsapp_entry_name_tv = 0x7f0c00ad;
    public static final int friendsapp_entry_price_tv = 0x7f0c00b0;
    public static final int friendsapp_entry_separator = 0x7f0c00ae;
    public static final int friendsapp_entry_title_tv = 0x7f0c00af;
    public static final int friendsapp_friend_info_ll = 0x7f0c00ab;
    public static final int grayscale = 0x7f0c001e;
    public static final int holo_dark = 0x7f0c0010;
    public static final int holo_light = 0x7f0c0011;
    public static final int homeAsUp = 0x7f0c002e;
    public static final int hybrid = 0x7f0c000c;
    public static final int image = 0x7f0c00e8;
    public static final int imageView = 0x7f0c00e6;
    public static final int imageView1 = 0x7f0c0107;
    public static final int impressum_cda_body = 0x7f0c00ba;
    public static final int impressum_cda_header = 0x7f0c00b9;
    public static final int inline = 0x7f0c0026;
    public static final int install_button = 0x7f0c0079;
    public static final int install_button_layout = 0x7f0c0078;
    public static final int intro = 0x7f0c00e9;
    public static final int large = 0x7f0c0020;
    public static final int left = 0x7f0c0029;
    /**
     * linearLayout1 (0x7f0c00e2) and LinearLayout1 (0x7f0c006d) differ only in case and are
     * separate IDs, so swapping one for the other looks up a different view.
     */
    public static final int linearLayout1 = 0x7f0c00e2;
    public static final int list = 0x7f0c0073;
    public static final int listMode = 0x7f0c002b;
    public static final int llContent = 0x7f0c0067;
    public static final int llDynamicContent = 0x7f0c0069;
    /**
     * match_parent (0x7f0c0017) and wrap_content (0x7f0c0018) are view IDs, not layout parameter
     * values. ViewGroup.LayoutParams.MATCH_PARENT is -1, whereas passing match_parent as a width
     * would be read as a size of 2131492887 pixels.
     */
    public static final int match_parent = 0x7f0c0017;
    public static final int menu_fb_invite = 0x7f0c0122;
    public static final int menu_fb_logout = 0x7f0c0123;
    public static final int menu_frame = 0x7f0c00ca;
    public static final int menu_more_overflow = 0x7f0c011f;
    public static final int menu_search = 0x7f0c011e;
    public static final int menu_settings = 0x7f0c0120;
    public static final int menu_website = 0x7f0c0121;
    public static final int monochrome = 0x7f0c001f;
    public static final int no_recommendations_tipp = 0x7f0c0070;
    /**
     * Every value here is positive because package byte 0x7f leaves the sign bit clear, so none
     * can equal View.NO_ID (-1). A lookup that receives -1 was given no ID, not one of these.
     */
    public static final int none = 0x7f0c000b;
    public static final int normal = 0x7f0c000d;
    public static final int offer_entry_icon_view = 0x7f0c00cc;
    public static final int offer_entry_intro_tv = 0x7f0c00ce;
    public static final int offer_entry_layout = 0x7f0c00cb;
    public static final int offer_entry_newprice_tv = 0x7f0c00d1;
    public static final int offer_entry_oldprice_tv = 0x7f0c00d0;
    public static final int offer_entry_separator = 0x7f0c00cf;
    public static final int offer_entry_title_tv = 0x7f0c00cd;
    public static final int offers_header_tv = 0x7f0c00d2;
    public static final int overview_entry_category_tv = 0x7f0c00d8;
    public static final int overview_entry_icon_view = 0x7f0c00d4;
    public static final int overview_entry_intro_tv = 0x7f0c00d6;
    public static final int overview_entry_layout = 0x7f0c00d3;
    public static final int overview_entry_price_tv = 0x7f0c00d9;
    public static final int overview_entry_rating_view = 0x7f0c00da;
    public static final int overview_entry_separator = 0x7f0c00d7;
    public static final int overview_entry_title_tv = 0x7f0c00d5;
    public static final int overview_header_icon_iv = 0x7f0c00e0;
    public static final int overview_header_rl = 0x7f0c00df;
    public static final int overview_header_text_tv = 0x7f0c00e1;
    public static final int overview_headerview_no_button = 0x7f0c00e3;
    public static final int overview_headerview_one_button_btn = 0x7f0c00de;
    public static final int overview_headerview_one_button_iv = 0x7f0c00dc;
    public static final int overview_headerview_one_button_rl = 0x7f0c00db;
    public static final int overview_headerview_one_button_tv = 0x7f0c00dd;
    public static final int overview_headerview_yes_button = 0x7f0c00e4;
    public static final int pager = 0x7f0c006c;
    public static final int pager_image = 0x7f0c00c8;
    public static final int pager_loading = 0x7f0c00c9;
    public static final int picker_subtitle = 0x7f0c0089;
    public static final int player_icon = 0x7f0c00ed;
    public static final int production = 0x7f0c0012;
    public static final int progressbar_splash = 0x7f0c010a;
    /**
     * ptr_content at entry 0x0000 and menu_fb_logout at entry 0x0123 are the lowest and highest
     * indices here. All 292 constants fit well below the 65536 entries one 16-bit index allows per
     * type.
     */
    public static final int ptr_content = 0x7f0c0000;
    public static final int ptr_progress = 0x7f0c0002;
    public static final int ptr_text = 0x7f0c0001;
    public static final int ratingView = 0x7f0c006a;
    public static final int right = 0x7f0c002a;
    public static final int roboto_black = 0x7f0c0033;
    public static final int roboto_black_italic = 0x7f0c0034;
    public static final int roboto_bold = 0x7f0c0035;
    public static final int roboto_bold_italic = 0x7f0c0036;
    public static final int roboto_condensed = 0x7f0c0037;
    public static final int roboto_condensed_bold = 0x7f0c0038;
    public static final int roboto_condensed_bold_italic = 0x7f0c0039;
    public static final int roboto_condensed_italic = 0x7f0c003a;
    public static final int roboto_italic = 0x7f0c003b;
    public static final int roboto_light = 0x7f0c003c;
    public static final int roboto_light_italic = 0x7f0c003d;
    public static final int roboto_medium = 0x7f0c003e;
    public static final int roboto_medium_italic = 0x7f0c003f;
    public static final int roboto_regular = 0x7f0c0040;
    public static final int roboto_thin = 0x7f0c0041;
    public static final int roboto_thin_italic = 0x7f0c0042;
    public static final int sandbox = 0x7f0c0013;
    public static final int satellite = 0x7f0c000e;
    public static final int scrollView1 = 0x7f0c00b8;
    public static final int selectionDetails = 0x7f0c0016;
    public static final int showCustom = 0x7f0c002f;
    public static final int showHome = 0x7f0c0030;
    public static final int showTitle = 0x7f0c0031;
    public static final int sidenavigation_categories_entry_iv = 0x7f0c00f1;
    public static final int sidenavigation_categories_entry_main = 0x7f0c00ef;
    public static final int sidenavigation_categories_entry_tv = 0x7f0c00f0;
    public static final int sidenavigation_categories_list = 0x7f0c00ee;
    public static final int sidenavigation_menu_aod = 0x7f0c00f6;
    public static final int sidenavigation_menu_aod_iv = 0x7f0c00f7;
    public static final int sidenavigation_menu_aod_tv = 0x7f0c00f8;
    public static final int sidenavigation_menu_categories = 0x7f0c00ff;
    public static final int sidenavigation_menu_categories_iv = 0x7f0c0100;
    public static final int sidenavigation_menu_categories_tv = 0x7f0c0101;
    public static final int sidenavigation_menu_latestapps = 0x7f0c00f3;
    public static final int sidenavigation_menu_latestapps_iv = 0x7f0c00f4;
    public static final int sidenavigation_menu_latestapps_tv = 0x7f0c00f5;
    public static final int sidenavigation_menu_main = 0x7f0c00f2;
    public static final int sidenavigation_menu_recommendations = 0x7f0c00f9;
    public static final int sidenavigation_menu_recommendations_iv = 0x7f0c00fa;
    public static final int sidenavigation_menu_recommendations_tv = 0x7f0c00fb;
    /**
     * Unlike the other sidenavigation_menu_ rows, settings has only an _iv ID (0x0106) and no _tv
     * ID, so there is no settings text view to look up.
     */
    public static final int sidenavigation_menu_settings = 0x7f0c0105;
    public static final int sidenavigation_menu_settings_iv = 0x7f0c0106;
    public static final int sidenavigation_menu_toplists = 0x7f0c00fc;
    public static final int sidenavigation_menu_toplists_iv = 0x7f0c00fd;
    public static final int sidenavigation_menu_toplists_tv = 0x7f0c00fe;
    public static final int sidenavigation_menu_website = 0x7f0c0102;
    public static final int sidenavigation_menu_website_iv = 0x7f0c0103;
    public static final int sidenavigation_menu_website_tv = 0x7f0c0104;
    public static final int small = 0x7f0c0021;
    public static final int splash_image = 0x7f0c0108;
    public static final int splash_tipp_body = 0x7f0c010c;
    public static final int splash_tipp_header = 0x7f0c010b;
    public static final int stack_view = 0x7f0c0118;
    public static final int standard = 0x7f0c0024;
    public static final int start_video_button = 0x7f0c00eb;
    public static final int strict_sandbox = 0x7f0c0014;
    public static final int subtitlesubtitle_string = 0x7f0c00ea;
    public static final int svContent = 0x7f0c0066;
    public static final int tabMode = 0x7f0c002c;
    public static final int tabs = 0x7f0c006b;
    public static final int terrain = 0x7f0c000f;
    public static final int text = 0x7f0c0074;
    public static final int textView = 0x7f0c00e7;
    public static final int textView1 = 0x7f0c006e;
    public static final int textView13 = 0x7f0c00bd;
    public static final int textView14 = 0x7f0c00bb;
    public static final int textView15 = 0x7f0c00bc;
    public static final int textView2 = 0x7f0c006f;
    public static final int textView22 = 0x7f0c00c1;
    public static final int textView25 = 0x7f0c00c2;
    public static final int textView3 = 0x7f0c0072;
    public static final int textView32 = 0x7f0c00bf;
    public static final int textView35 = 0x7f0c00c0;
    public static final int textView4 = 0x7f0c0071;
    public static final int textView5 = 0x7f0c00be;
    public static final int textView6 = 0x7f0c00c3;
    public static final int textView7 = 0x7f0c00c4;
    public static final int textView8 = 0x7f0c00c5;
    public static final int thumbnail = 0x7f0c00ec;
    public static final int top = 0x7f0c0027;
    public static final int toplist_entry_image_view = 0x7f0c010d;
    public static final int toplist_entry_title_tv = 0x7f0c010e;
    public static final int tvTitle = 0x7f0c0068;
    public static final int txt_progress_percentage = 0x7f0c0109;
    public static final int useLogo = 0x7f0c0032;
    public static final int widget_entry_category_tv = 0x7f0c0114;
    public static final int widget_entry_icon_view = 0x7f0c0110;
    public static final int widget_entry_intro_tv = 0x7f0c0112;
    public static final int widget_entry_layout = 0x7f0c010f;
    public static final int widget_entry_price_tv = 0x7f0c0116;
    public static final int widget_entry_rating_view = 0x7f0c0115;
    public static final int widget_entry_separator = 0x7f0c0113;
    public static final int widget_entry_title_tv = 0x7f0c0111;
    public static final int widget_item = 0x7f0c0117;
    public static final int wrap_content = 0x7f0c0018;
}
