package de.renmevio.neueapps;

/**
 * Layouts use type byte 0x03, and here the indices run in listing order from 0x0000 to 0x0055, one
 * per constant. For example, activity_app_review, the 24th entry, is 0x17 = 23. These go to
 * setContentView or LayoutInflater.inflate, never to findViewById, which expects type 0x0c values
 * from R$id.
 */
public final class R$layout {
    /**
     * Store or compare the constant, not the number. The index is a position in this list, so a
     * persisted 0x7f030017 names activity_app_review only while that layout keeps position 23.
     */
    public static final int abs__action_bar_home = 0x7f030000;
    public static final int abs__action_bar_tab = 0x7f030001;
    public static final int abs__action_bar_tab_bar_view = 0x7f030002;
    public static final int abs__action_bar_title_item = 0x7f030003;
    public static final int abs__action_menu_item_layout = 0x7f030004;
    public static final int abs__action_menu_layout = 0x7f030005;
    public static final int abs__action_mode_bar = 0x7f030006;
    public static final int abs__action_mode_close_item = 0x7f030007;
    public static final int abs__activity_chooser_view = 0x7f030008;
    public static final int abs__activity_chooser_view_list_item = 0x7f030009;
    public static final int abs__dialog_title_holo = 0x7f03000a;
    public static final int abs__list_menu_item_checkbox = 0x7f03000b;
    public static final int abs__list_menu_item_icon = 0x7f03000c;
    public static final int abs__list_menu_item_layout = 0x7f03000d;
    public static final int abs__list_menu_item_radio = 0x7f03000e;
    public static final int abs__popup_menu_item_layout = 0x7f03000f;
    public static final int abs__screen_action_bar = 0x7f030010;
    public static final int abs__screen_action_bar_overlay = 0x7f030011;
    public static final int abs__screen_simple = 0x7f030012;
    public static final int abs__screen_simple_overlay_action_mode = 0x7f030013;
    public static final int abs__search_dropdown_item_icons_2line = 0x7f030014;
    public static final int abs__search_view = 0x7f030015;
    public static final int abs__simple_dropdown_hint = 0x7f030016;
    public static final int activity_app_review = 0x7f030017;
    public static final int activity_main_gpdesign = 0x7f030018;
    public static final int activity_main_no_recommendations = 0x7f030019;
    public static final int activity_review_viewpager = 0x7f03001a;
    public static final int alternative_activity_main = 0x7f03001b;
    public static final int alternative_activity_toplist_main = 0x7f03001c;
    public static final int alternative_header = 0x7f03001d;
    public static final int appadvice_dialog = 0x7f03001e;
    public static final int appreview_action_install_button = 0x7f03001f;
    public static final int com_facebook_friendpickerfragment = 0x7f030020;
    public static final int com_facebook_login_activity_layout = 0x7f030021;
    public static final int com_facebook_picker_activity_circle_row = 0x7f030022;
    public static final int com_facebook_picker_checkbox = 0x7f030023;
    public static final int com_facebook_picker_image = 0x7f030024;
    public static final int com_facebook_picker_list_row = 0x7f030025;
    public static final int com_facebook_picker_list_section_header = 0x7f030026;
    public static final int com_facebook_picker_search_box = 0x7f030027;
    public static final int com_facebook_picker_title_bar = 0x7f030028;
    public static final int com_facebook_picker_title_bar_stub = 0x7f030029;
    public static final int com_facebook_placepickerfragment = 0x7f03002a;
    public static final int com_facebook_placepickerfragment_list_row = 0x7f03002b;
    public static final int com_facebook_search_bar_layout = 0x7f03002c;
    public static final int com_facebook_tooltip_bubble = 0x7f03002d;
    public static final int com_facebook_usersettingsfragment = 0x7f03002e;
    /**
     * This constant shares its name with R$id.content_frame but not its value. This one
     * (0x7f03002f) names a layout file; the other names a view inside a layout.
     */
    public static final int content_frame = 0x7f03002f;
    public static final int default_header = 0x7f030030;
    public static final int fb_friends_apps = 0x7f030031;
    public static final int fb_friends_apps_empty = 0x7f030032;
    public static final int fb_login = 0x7f030033;
    public static final int fb_main = 0x7f030034;
    public static final int friends_app_entry = 0x7f030035;
    public static final int friends_apps_header = 0x7f030036;
    public static final int header = 0x7f030037;
    public static final int impressum_layout = 0x7f030038;
    public static final int install_appwidget_layout = 0x7f030039;
    public static final int item_pager_image = 0x7f03003a;
    public static final int list_footer = 0x7f03003b;
    public static final int list_header = 0x7f03003c;
    public static final int menu_frame = 0x7f03003d;
    public static final int offer_entry = 0x7f03003e;
    public static final int offers_header = 0x7f03003f;
    public static final int overview_entry = 0x7f030040;
    public static final int overview_headerview_info_one_button = 0x7f030041;
    public static final int overview_headerview_info_two_buttons = 0x7f030042;
    public static final int privacy_notice_layout = 0x7f030043;
    public static final int review_attachment = 0x7f030044;
    public static final int review_image = 0x7f030045;
    public static final int review_intro = 0x7f030046;
    public static final int review_subtitle = 0x7f030047;
    public static final int review_text = 0x7f030048;
    public static final int review_video = 0x7f030049;
    public static final int sherlock_spinner_dropdown_item = 0x7f03004a;
    public static final int sherlock_spinner_item = 0x7f03004b;
    public static final int sidenavigation_categories = 0x7f03004c;
    public static final int sidenavigation_categories_entry = 0x7f03004d;
    public static final int sidenavigation_menu = 0x7f03004e;
    public static final int sort_iconview = 0x7f03004f;
    public static final int sort_spinner_layout = 0x7f030050;
    public static final int splash = 0x7f030051;
    public static final int toplist_entry = 0x7f030052;
    public static final int widget_entry = 0x7f030053;
    public static final int widget_item = 0x7f030054;
    public static final int widget_layout = 0x7f030055;
}
