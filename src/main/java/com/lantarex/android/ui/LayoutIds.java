/*
 * Each field holds the same int as its R.layout entry, copied when the class is initialised, with
 * the R name kept so both read alike.
 */
package com.lantarex.android.ui;

import com.lantarex.thinrep.android.R;

/**
 * Layout ids used by the shared ui classes, as aliases of the generated R.
 */
public final class LayoutIds {
    /**
     * Fields are in alphabetical order of name.
     */
    public static final int activity_login_base = R.layout.activity_login_base;
    public static final int chat_conversation_view = R.layout.chat_conversation_view;
    public static final int dialog_alert_content = R.layout.dialog_alert_content;
    public static final int dialog_alert_title = R.layout.dialog_alert_title;
    public static final int dialog_gestures = R.layout.dialog_gestures;
    public static final int fragment_login_base = R.layout.fragment_login_base;
    public static final int login_host_checker_view = R.layout.login_host_checker_view;
    public static final int progress_dialog_content = R.layout.progress_dialog_content;
}
