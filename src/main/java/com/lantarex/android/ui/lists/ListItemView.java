/*
 * Builds a horizontal row with one weighted TextView. setItem stores the item in the protected
 * field that subclasses read and shows its text in that view, both from the constructor and when a
 * row is recycled.
 */
package com.lantarex.android.ui.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Dimens;

/**
 * List row that shows one item as text (its toString, which is the name for a Conference). Rows
 * are recycled by calling setItem with the item now shown.
 */
@SuppressLint("ViewConstructor")
public class ListItemView<T> extends LinearLayout {

    protected T item;
    private TextView textView;

    public ListItemView(Context context, T item) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Every row is at least 48dp tall, however short its text.
        setMinimumHeight(Dimens.dpToPx(48));
        setPadding(Dimens.dpToPx(16), Dimens.dp8, Dimens.dp8, Dimens.dp8);

        textView = new TextView(context);
        textView.setTextSize(16);
        // Zero width with weight 1 gives the text all leftover space, so views a subclass adds
        // after it, such as SubItemButtonView's button, sit at the row's end.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        setItem(item);
    }

    public void setItem(T item) {
        this.item = item;
        // String.valueOf shows a null item as the text null rather than throwing.
        textView.setText(String.valueOf(item));
    }
}
