/*
 * Holds a fixed table of named int constants, which code elsewhere refers to by name, for example
 * when looking up strings. Because each field is static final with a constant initializer, Java
 * inlines its value into any class that uses it. A changed value therefore only takes effect after
 * those classes are recompiled too. The class has no methods or instance state.
 */
package com.lantarex.android.ui;

public final class StringIds {
    /**
     * Values here mostly rise by one per entry. Code must not rely on that, because the table has
     * gaps, for example between 2131820570 and 2131820579.
     */
    public final static int abc_action_bar_home_description = 2131820544;
    public final static int abc_action_bar_up_description = 2131820545;
    public final static int abc_action_menu_overflow_description = 2131820546;
    public final static int abc_action_mode_done = 2131820547;
    public final static int abc_activity_chooser_view_see_all = 2131820548;
    public final static int abc_activitychooserview_choose_application = 2131820549;
    public final static int abc_capital_off = 2131820550;
    public final static int abc_capital_on = 2131820551;
    public final static int abc_menu_alt_shortcut_label = 2131820552;
    public final static int abc_menu_ctrl_shortcut_label = 2131820553;
    public final static int abc_menu_delete_shortcut_label = 2131820554;
    public final static int abc_menu_enter_shortcut_label = 2131820555;
    public final static int abc_menu_function_shortcut_label = 2131820556;
    public final static int abc_menu_meta_shortcut_label = 2131820557;
    public final static int abc_menu_shift_shortcut_label = 2131820558;
    public final static int abc_menu_space_shortcut_label = 2131820559;
    public final static int abc_menu_sym_shortcut_label = 2131820560;
    public final static int abc_prepend_shortcut_label = 2131820561;
    public final static int abc_search_hint = 2131820562;
    public final static int abc_searchview_description_clear = 2131820563;
    public final static int abc_searchview_description_query = 2131820564;
    public final static int abc_searchview_description_search = 2131820565;
    public final static int abc_searchview_description_submit = 2131820566;
    public final static int abc_searchview_description_voice = 2131820567;
    public final static int abc_shareactionprovider_share_with = 2131820568;
    public final static int abc_shareactionprovider_share_with_application = 2131820569;
    public final static int abc_toolbar_collapse_description = 2131820570;
    /**
     * The names are sorted mostly alphabetically, not by value. A new entry should go by name, and
     * its value must stay unique within the table.
     */
    public final static int appbar_scrolling_view_behavior = 2131820579;
    public final static int bottom_sheet_behavior = 2131820597;
    public final static int cancel = 2131820598;
    public final static int character_counter_content_description = 2131820601;
    public final static int character_counter_overflowed_content_description = 2131820602;
    public final static int character_counter_pattern = 2131820603;
    public final static int chat = 2131820604;
    public final static int chip_text = 2131820606;
    public final static int clear_text_end_icon_content_description = 2131820607;
    public final static int company = 2131820609;
    public final static int copyright = 2131820613;
    public final static int do_not_show_again = 2131820620;
    public final static int error = 2131820628;
    public final static int error_icon_content_description = 2131820629;
    public final static int everyone = 2131820631;
    public final static int exposed_dropdown_menu_content_description = 2131820634;
    public final static int fab_transformation_scrim_behavior = 2131820648;
    public final static int fab_transformation_sheet_behavior = 2131820649;
    public final static int hide_bottom_view_on_scroll_behavior = 2131820651;
    public final static int icon_content_description = 2131820653;
    public final static int invalid_port = 2131820655;
    public final static int is_typing = 2131820657;
    public final static int loading_images = 2131820704;
    public final static int login_label_hostname = 2131820707;
    /**
     * The mtrl_ entries form one run in name order. Their values climb by one from 2131820720 to
     * 2131820753.
     */
    public final static int mtrl_badge_numberless_content_description = 2131820720;
    public final static int mtrl_chip_close_icon_content_description = 2131820721;
    public final static int mtrl_exceed_max_badge_number_suffix = 2131820722;
    public final static int mtrl_picker_a11y_next_month = 2131820723;
    public final static int mtrl_picker_a11y_prev_month = 2131820724;
    public final static int mtrl_picker_announce_current_selection = 2131820725;
    public final static int mtrl_picker_cancel = 2131820726;
    public final static int mtrl_picker_confirm = 2131820727;
    public final static int mtrl_picker_date_header_selected = 2131820728;
    public final static int mtrl_picker_date_header_title = 2131820729;
    public final static int mtrl_picker_date_header_unselected = 2131820730;
    public final static int mtrl_picker_day_of_week_column_header = 2131820731;
    public final static int mtrl_picker_invalid_format = 2131820732;
    public final static int mtrl_picker_invalid_format_example = 2131820733;
    public final static int mtrl_picker_invalid_format_use = 2131820734;
    public final static int mtrl_picker_invalid_range = 2131820735;
    public final static int mtrl_picker_navigate_to_year_description = 2131820736;
    public final static int mtrl_picker_out_of_range = 2131820737;
    public final static int mtrl_picker_range_header_only_end_selected = 2131820738;
    public final static int mtrl_picker_range_header_only_start_selected = 2131820739;
    public final static int mtrl_picker_range_header_selected = 2131820740;
    public final static int mtrl_picker_range_header_title = 2131820741;
    public final static int mtrl_picker_range_header_unselected = 2131820742;
    public final static int mtrl_picker_save = 2131820743;
    public final static int mtrl_picker_text_input_date_hint = 2131820744;
    public final static int mtrl_picker_text_input_date_range_end_hint = 2131820745;
    public final static int mtrl_picker_text_input_date_range_start_hint = 2131820746;
    public final static int mtrl_picker_text_input_day_abbr = 2131820747;
    public final static int mtrl_picker_text_input_month_abbr = 2131820748;
    public final static int mtrl_picker_text_input_year_abbr = 2131820749;
    public final static int mtrl_picker_toggle_to_calendar_input_mode = 2131820750;
    public final static int mtrl_picker_toggle_to_day_selection = 2131820751;
    public final static int mtrl_picker_toggle_to_text_input_mode = 2131820752;
    public final static int mtrl_picker_toggle_to_year_selection = 2131820753;
    /**
     * This entry breaks the rising order. Its value, 2131820718, is lower than the mtrl_ values
     * just above it, so the table is not sorted numerically.
     */
    public final static int msg_reconnect_in_progress = 2131820718;
    /**
     * From here to the end the values rise again but skip freely. For example, 2131820911 follows
     * 2131820910 at the very end, while 2131820799 follows 2131820767.
     */
    public final static int no = 2131820755;
    public final static int no_images_found = 2131820758;
    public final static int ok = 2131820761;
    public final static int password_toggle_content_description = 2131820763;
    public final static int path_password_eye = 2131820764;
    public final static int path_password_eye_mask_strike_through = 2131820765;
    public final static int path_password_eye_mask_visible = 2131820766;
    public final static int path_password_strike_through = 2131820767;
    public final static int refresh = 2131820799;
    public final static int reload_images = 2131820801;
    public final static int search_menu_title = 2131820835;
    public final static int send = 2131820836;
    public final static int ssl_warning = 2131820867;
    public final static int status_bar_notification_info_overflow = 2131820870;
    public final static int submit = 2131820872;
    public final static int unread_messages = 2131820896;
    public final static int web_back = 2131820906;
    public final static int web_forward = 2131820907;
    public final static int web_nav_menu = 2131820908;
    public final static int web_refresh = 2131820909;
    public final static int web_stop = 2131820910;
    public final static int yes = 2131820911;
}
