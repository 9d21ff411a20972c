package de.renmevio.neueapps;

/**
 * Style resource IDs for this package, each read as 0xPPTTEEEE: package byte, type byte, then a
 * 16-bit entry index. Every value here shares the 0x7f07 prefix, so they all belong to one
 * resource type in the application package. The IDs are assigned at build time and can shift
 * whenever a style is added, removed or renamed. Refer to them only through these names; never
 * store the raw numbers in preferences, databases or across app versions.
 */
public final class R$style {
    /**
     * These are static final int constants, so Java copies their values into any class that uses
     * them. A class compiled against an older copy keeps the old numbers until it is recompiled.
     * Worked example: 0x7f070064 splits into package 0x7f, type 0x07 and entry 0x0064, which is
     * 100. That is the highest entry index in this list.
     */
    public static final int ActionBarStyle = 0x7f070064;
    public static final int AppReviewActivityTheme = 0x7f070065;
    /**
     * Field order is alphabetical by name, not by ID. Neighbouring fields can have far-apart entry
     * indexes, such as 0x3f here and 0x64 above. Do not rely on arithmetic between IDs.
     */
    public static final int DialogWindowTitle_Sherlock = 0x7f07003f;
    public static final int DialogWindowTitle_Sherlock_Light = 0x7f070040;
    public static final int Sherlock___TextAppearance_Small = 0x7f070053;
    public static final int Sherlock___Theme = 0x7f070057;
    public static final int Sherlock___Theme_DarkActionBar = 0x7f070059;
    public static final int Sherlock___Theme_Dialog = 0x7f07005a;
    public static final int Sherlock___Theme_Light = 0x7f070058;
    public static final int Sherlock___Widget_ActionBar = 0x7f07000a;
    public static final int Sherlock___Widget_ActionMode = 0x7f07001f;
    public static final int Sherlock___Widget_ActivityChooserView = 0x7f070027;
    public static final int Sherlock___Widget_Holo_DropDownItem = 0x7f070032;
    public static final int Sherlock___Widget_Holo_ListView = 0x7f07002f;
    public static final int Sherlock___Widget_Holo_Spinner = 0x7f07002c;
    public static final int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f07003c;
    public static final int Styled = 0x7f070062;
    public static final int TextAppearance_Sherlock_DialogWindowTitle = 0x7f070051;
    public static final int TextAppearance_Sherlock_Light_DialogWindowTitle = 0x7f070052;
    public static final int TextAppearance_Sherlock_Light_Small = 0x7f070055;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f07004c;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f07004e;
    public static final int TextAppearance_Sherlock_Small = 0x7f070054;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f070041;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f070044;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f070045;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f070042;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f070043;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f070048;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f070049;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f070046;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f070047;
    public static final int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f070056;
    public static final int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f070050;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f07004a;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f07004b;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f07004d;
    public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f07004f;
    /**
     * Entry 0x0000 is the lowest index in this list, and indexes run up to 0x0064 with no gaps.
     * Any new style takes a fresh index and may renumber the others.
     */
    public static final int Theme_IAPTheme = 0x7f070000;
    public static final int Theme_Sherlock = 0x7f07005b;
    public static final int Theme_Sherlock_Dialog = 0x7f070060;
    public static final int Theme_Sherlock_Light = 0x7f07005c;
    public static final int Theme_Sherlock_Light_DarkActionBar = 0x7f07005d;
    public static final int Theme_Sherlock_Light_Dialog = 0x7f070061;
    public static final int Theme_Sherlock_Light_NoActionBar = 0x7f07005f;
    public static final int Theme_Sherlock_NoActionBar = 0x7f07005e;
    public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f070003;
    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f070002;
    public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f070001;
    public static final int WalletFragmentDefaultStyle = 0x7f070004;
    public static final int Widget = 0x7f070009;
    public static final int Widget_PullToRefresh_ProgressBar_Horizontal_Center = 0x7f070008;
    public static final int Widget_Sherlock_ActionBar = 0x7f07000b;
    public static final int Widget_Sherlock_ActionBar_Solid = 0x7f07000c;
    public static final int Widget_Sherlock_ActionBar_TabBar = 0x7f070013;
    public static final int Widget_Sherlock_ActionBar_TabText = 0x7f070016;
    public static final int Widget_Sherlock_ActionBar_TabView = 0x7f070010;
    public static final int Widget_Sherlock_ActionButton = 0x7f070019;
    public static final int Widget_Sherlock_ActionButton_CloseMode = 0x7f07001b;
    public static final int Widget_Sherlock_ActionButton_Overflow = 0x7f07001d;
    public static final int Widget_Sherlock_ActionMode = 0x7f070020;
    public static final int Widget_Sherlock_ActivityChooserView = 0x7f070028;
    public static final int Widget_Sherlock_Button_Small = 0x7f07002a;
    public static final int Widget_Sherlock_DropDownItem_Spinner = 0x7f070033;
    public static final int Widget_Sherlock_Light_ActionBar = 0x7f07000d;
    public static final int Widget_Sherlock_Light_ActionBar_Solid = 0x7f07000e;
    public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f07000f;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f070014;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f070015;
    public static final int Widget_Sherlock_Light_ActionBar_TabText = 0x7f070017;
    public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f070018;
    public static final int Widget_Sherlock_Light_ActionBar_TabView = 0x7f070011;
    public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f070012;
    public static final int Widget_Sherlock_Light_ActionButton = 0x7f07001a;
    public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f07001c;
    public static final int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f07001e;
    public static final int Widget_Sherlock_Light_ActionMode = 0x7f070021;
    public static final int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f070022;
    public static final int Widget_Sherlock_Light_ActivityChooserView = 0x7f070029;
    public static final int Widget_Sherlock_Light_Button_Small = 0x7f07002b;
    public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f070034;
    public static final int Widget_Sherlock_Light_ListPopupWindow = 0x7f070024;
    public static final int Widget_Sherlock_Light_ListView_DropDown = 0x7f070031;
    public static final int Widget_Sherlock_Light_PopupMenu = 0x7f070026;
    public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f070036;
    public static final int Widget_Sherlock_Light_ProgressBar = 0x7f070038;
    public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f07003a;
    public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f07003e;
    public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f07002e;
    public static final int Widget_Sherlock_ListPopupWindow = 0x7f070023;
    public static final int Widget_Sherlock_ListView_DropDown = 0x7f070030;
    public static final int Widget_Sherlock_PopupMenu = 0x7f070025;
    public static final int Widget_Sherlock_PopupWindow_ActionMode = 0x7f070035;
    public static final int Widget_Sherlock_ProgressBar = 0x7f070037;
    public static final int Widget_Sherlock_ProgressBar_Horizontal = 0x7f070039;
    public static final int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f07003d;
    public static final int Widget_Sherlock_SearchAutoCompleteTextView_DarkActionBar = 0x7f070063;
    public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f07002d;
    public static final int Widget_Sherlock_TextView_SpinnerItem = 0x7f07003b;
    /**
     * Lower-case names are kept exactly as the style resource names spell them. Look them up by
     * this exact spelling.
     */
    public static final int com_facebook_loginview_default_style = 0x7f070005;
    public static final int com_facebook_loginview_silver_style = 0x7f070006;
    public static final int tooltip_bubble_text = 0x7f070007;
}
