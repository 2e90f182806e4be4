/*
 * Each field holds the same int as its R.drawable entry, copied when the class is initialised,
 * with the R name kept.
 */
package com.lantarex.android.ui;

import com.lantarex.thinrep.android.R;

/**
 * Drawable ids used by the shared ui classes, as aliases of the generated R.
 */
public final class DrawableRes {
    public static final int ic_double_arrow_right_white_24dp = R.drawable.ic_double_arrow_right_white_24dp;
    public static final int ic_visibility_black_24dp = R.drawable.ic_visibility_black_24dp;
    public static final int orange_o = R.drawable.orange_o;
}
