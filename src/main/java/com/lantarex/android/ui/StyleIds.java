/*
 * Holds one style id, the same int as its R.style entry, copied at class initialisation.
 */
package com.lantarex.android.ui;

import com.lantarex.thinrep.android.R;

/**
 * Style ids used by the shared ui classes, as aliases of the generated R.
 */
public final class StyleIds {
    public static final int TextAppearance_Lantarex_Widget_Toolbar_Title = R.style.TextAppearance_Lantarex_Widget_Toolbar_Title;
}
