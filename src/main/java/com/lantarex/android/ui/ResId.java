/*
 * Each field holds the same int as its R.id entry, copied when the class is initialised, with the
 * R name kept. The ids fall into groups by prefix: alert, chat, login and progress dialog. Because
 * the fields are in alphabetical order, each group sits together.
 */
package com.lantarex.android.ui;

import com.lantarex.thinrep.android.R;

/**
 * View ids used by the shared ui classes, as aliases of the generated R.
 */
public final class ResId {
    /**
     * Ids prefixed alert_, covering content, scroll indicators and title; LayoutIds has
     * dialog_alert_content and dialog_alert_title with related names.
     */
    public static final int alert_content_custom_view = R.id.alert_content_custom_view;
    public static final int alert_content_custom_view_padding_bottom = R.id.alert_content_custom_view_padding_bottom;
    public static final int alert_content_custom_view_padding_top = R.id.alert_content_custom_view_padding_top;
    public static final int alert_content_message = R.id.alert_content_message;
    public static final int alert_content_message_top_padding = R.id.alert_content_message_top_padding;
    public static final int alert_content_scroll_layout = R.id.alert_content_scroll_layout;
    public static final int alert_content_scroller = R.id.alert_content_scroller;
    public static final int alert_scroll_indicator_down = R.id.alert_scroll_indicator_down;
    public static final int alert_scroll_indicator_up = R.id.alert_scroll_indicator_up;
    public static final int alert_title_icon = R.id.alert_title_icon;
    public static final int alert_title_text = R.id.alert_title_text;
    /**
     * Ids prefixed chat_, sharing that prefix with chat_conversation_view in LayoutIds.
     */
    public static final int chat_change_to_edit = R.id.chat_change_to_edit;
    public static final int chat_change_to_spinner = R.id.chat_change_to_spinner;
    public static final int chat_input_layout = R.id.chat_input_layout;
    public static final int chat_is_typing_text_view = R.id.chat_is_typing_text_view;
    public static final int chat_recipient_spinner = R.id.chat_recipient_spinner;
    public static final int chat_send_button = R.id.chat_send_button;
    public static final int chat_spinner_layout = R.id.chat_spinner_layout;
    public static final int chat_text_input = R.id.chat_text_input;
    public static final int chat_text_scroller = R.id.chat_text_scroller;
    public static final int chat_text_view = R.id.chat_text_view;
    /**
     * Ids prefixed login_, including the host checker ids whose prefix matches
     * login_host_checker_view in LayoutIds.
     */
    public static final int login_form_container = R.id.login_form_container;
    public static final int login_fragment_container = R.id.login_fragment_container;
    public static final int login_host_checker_edit_layout = R.id.login_host_checker_edit_layout;
    public static final int login_host_checker_edit_text = R.id.login_host_checker_edit_text;
    public static final int login_host_checker_progress_bar = R.id.login_host_checker_progress_bar;
    public static final int login_host_checker_refresh_button = R.id.login_host_checker_refresh_button;
    public static final int login_splash = R.id.login_splash;
    public static final int login_version_text = R.id.login_version_text;
    /**
     * The one id prefixed progress_dialog_, the same prefix as progress_dialog_content in
     * LayoutIds.
     */
    public static final int progress_dialog_message = R.id.progress_dialog_message;
}
