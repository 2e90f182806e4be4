/*
 * Uses the same measuring switch as ExpandableHeightListView, on an ExpandableListView. While the
 * flag is set, onMeasure swaps the parent's height spec for an AT_MOST spec of the largest
 * encodable size, so the height covers all visible groups and children. Otherwise it measures as
 * usual.
 */
package com.lantarex.android.ui.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that, once expanded, measures at the full height of its groups and children
 * instead of scrolling, so it can sit inside a scrolling dialog. ExpandableSelectAdapter keeps the
 * selection on it.
 */
public class SelectableListView extends ExpandableListView {

    /**
     * False until setExpanded(true), so the list scrolls by default.
     */
    private boolean expanded = false;

    public SelectableListView(Context context) {
        super(context);
    }

    public SelectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Needed so the new flag is used in a fresh measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry lets every row be measured.
            int fullHeightSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // The measured height covers only the rows visible now, that is, the groups plus the
            // children of expanded groups.
            super.onMeasure(widthMeasureSpec, fullHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
