/*
 * Copies three theme attribute ids from R into static final fields when the class is initialised;
 * each holds the same int as its R.attr entry.
 */
package com.lantarex.android.ui;

import com.lantarex.thinrep.android.R;

/**
 * Theme attribute ids used by the shared ui classes, as aliases of the generated R.
 */
public final class AttrRes {
    public static final int colorAccent = R.attr.colorAccent;
    public static final int colorControlHighlight = R.attr.colorControlHighlight;
    public static final int selectableItemBackgroundBorderless = R.attr.selectableItemBackgroundBorderless;
}
