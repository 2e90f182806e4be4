/*
 * Each field holds the same int as its R.color entry, copied when the class is initialised.
 */
package com.lantarex.android.ui;

import com.lantarex.thinrep.android.R;

/**
 * Colour ids used by the shared ui classes, as aliases of the generated R.
 */
public final class ColorIds {
    public static final int error = R.color.error;
    public static final int grey_med = R.color.grey_med;
    public static final int success = R.color.success;
}
