/*
 * Indents a ListItemView row by raising only its left padding from 16dp to 40dp; the other
 * paddings keep the values ListItemView set.
 */
package com.lantarex.android.ui.lists;

import android.annotation.SuppressLint;
import android.content.Context;

import app.util.Dimens;

/**
 * Child row under a ListItemView group; the same row, indented.
 */
@SuppressLint("ViewConstructor")
public class SubItemView<T> extends ListItemView<T> {

    public SubItemView(Context context, T item) {
        super(context, item);
        setPadding(Dimens.dpToPx(40), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
