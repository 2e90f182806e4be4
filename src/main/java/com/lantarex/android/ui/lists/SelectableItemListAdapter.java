/*
 * Builds each row as an ItemRow and reuses recycled rows by rebinding their item. A new row gets
 * an icon button if an icon was given to the constructor, otherwise a text button. A button click
 * runs three steps in order: the subclass's onItemButtonClick, this adapter's clickHandler, then
 * the row's own clickHandler from SubItemButtonView.
 */
package com.lantarex.android.ui.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.conference.Conference;
import app.conference.ConferenceRegistry;
import app.util.events.ChangeNotifier2;
import app.util.events.Lifecycle;

/**
 * SelectableListAdapter whose rows carry a button, labelled with text or an icon. A button click
 * calls onItemButtonClick, then fires clickHandler with the row and its item.
 */
public abstract class SelectableItemListAdapter<T extends Conference> extends SelectableListAdapter<T> {

    /**
     * Fired with the row view and its item, so listeners can subscribe once here rather than on
     * each row.
     */
    public ChangeNotifier2<View, T> clickHandler = new ChangeNotifier2<View, T>();
    /**
     * Each constructor sets only one of these two fields; the other stays null.
     */
    private String buttonText;
    private Drawable buttonIcon;

    public SelectableItemListAdapter(Context context, Lifecycle owner, ListView listView, ConferenceRegistry<T> dataSource, String buttonText) {
        super(context, owner, listView, dataSource);
        this.buttonText = buttonText;
    }

    public SelectableItemListAdapter(Context context, Lifecycle owner, ListView listView, ConferenceRegistry<T> dataSource, Drawable buttonIcon) {
        super(context, owner, listView, dataSource);
        this.buttonIcon = buttonIcon;
    }

    public abstract void onItemButtonClick(View view, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ItemRow row;
        if (convertView == null) {
            // The icon is checked first, so an adapter built with text always makes text buttons.
            row = buttonIcon != null ? new ItemRow(getContext(), item, buttonIcon) : new ItemRow(getContext(), item, buttonText);
        } else {
            // Recycled rows are taken to be ItemRows built here, and keep the button kind they
            // were first built with.
            row = (ItemRow) convertView;
            row.setItem(item);
        }
        // A recycled row keeps the background of the position it showed before.
        applyHighlight(position == getSelectedPosition(), row);
        return row;
    }

    /**
     * An inner class, so its click can reach the adapter's onItemButtonClick and clickHandler.
     */
    private class ItemRow extends SubItemButtonView<T> {

        ItemRow(Context context, T item, String text) {
            super(context, item, text);
        }

        ItemRow(Context context, T item, Drawable icon) {
            super(context, item, icon);
        }

        @Override
        public void onButtonClick(View view, T item) {
            // Runs before the adapter's clickHandler, so the subclass acts first.
            onItemButtonClick(view, item);
            SelectableItemListAdapter.this.clickHandler.fire(this, item);
        }
    }
}
