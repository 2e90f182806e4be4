/*
 * Subclasses implement setItem by calling addRow or addResourceRow with a running index, passing
 * each call's return value to the next. They end with hideRowsFrom at the final index. The row
 * count only grows: rows are hidden, never removed.
 */
package com.lantarex.android.ui.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.Dimens;

/**
 * Table of label and value rows describing one item. setItem fills rows from index 0 with addRow
 * or addResourceRow, which reuse the rows already built, and then hides the rest with hideRowsFrom,
 * so the view can be rebound to another item.
 */
@SuppressLint("ViewConstructor")
public abstract class InfoTableView<T> extends FrameLayout {

    /**
     * Rows are TableRows holding the label TextView and the value TextView.
     */
    protected TableLayout table;

    public InfoTableView(Context context, T item) {
        super(context);
        table = new TableLayout(context);
        // Long values wrap instead of pushing the table past the screen.
        table.setColumnShrinkable(1, true);
        // The 16dp left inset matches the ListItemView rows; the other sides get 8dp.
        table.setPadding(Dimens.dpToPx(16), Dimens.dp8, Dimens.dp8, Dimens.dp8);
        addView(table, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // setItem runs while the superclass constructor is still executing, before a subclass's
        // own fields are assigned, so an override must not rely on them.
        setItem(item);
    }

    public abstract void setItem(T item);

    /**
     * Shows label and value in the row at the given index, adding the row if there is none yet.
     * Returns the index of the next row.
     */
    public int addRow(String label, String value, int row) {
        TableRow tableRow;
        // Example: with 3 rows built, an item needing 2 rows reuses rows 0 and 1, and
        // hideRowsFrom(2) hides row 2. An item needing 4 rows reuses all 3 and appends one.
        // Indexes must come in order from 0, because a row past the end is appended at the end
        // rather than placed at that index.
        if (row < table.getChildCount()) {
            tableRow = (TableRow) table.getChildAt(row);
        } else {
            tableRow = new TableRow(getContext());
            TextView labelView = new TextView(getContext());
            labelView.setPadding(0, Dimens.dp2, Dimens.dp8, Dimens.dp2);
            TextView valueView = new TextView(getContext());
            valueView.setPadding(0, Dimens.dp2, 0, Dimens.dp2);
            tableRow.addView(labelView);
            tableRow.addView(valueView);
            table.addView(tableRow);
        }
        ((TextView) tableRow.getChildAt(0)).setText(label);
        ((TextView) tableRow.getChildAt(1)).setText(value);
        // Shows again a row that an earlier hideRowsFrom hid.
        tableRow.setVisibility(View.VISIBLE);
        return row + 1;
    }

    public int addResourceRow(int labelRes, String value, int row) {
        return addRow(getContext().getString(labelRes), value, row);
    }

    public void hideRowsFrom(int row) {
        // A start at or past the row count hides nothing.
        for (int i = row; i < table.getChildCount(); i++) {
            table.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
