/*
 * The flag set by setExpanded switches onMeasure between the parent's height spec and an AT_MOST
 * spec of the largest size a spec can encode. While the flag is off, the list measures like a
 * plain ListView.
 */
package com.lantarex.android.ui.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that, once expanded, measures at the full height of its rows instead of scrolling, so
 * it can sit inside a scrolling dialog.
 */
public class ExpandableHeightListView extends ListView {

    /**
     * Starts false, so the list scrolls normally until setExpanded(true).
     */
    private boolean expanded = false;

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The new mode takes effect only in the next measure pass, which requestLayout asks for.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry lets every row be measured.
            int fullHeightSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // With AT_MOST, the ListView sizes itself to the total height of its rows, up to that
            // limit.
            super.onMeasure(widthMeasureSpec, fullHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
