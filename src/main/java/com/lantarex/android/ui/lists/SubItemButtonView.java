/*
 * Adds one button after the indented row text; which kind depends on the constructor used. Both
 * constructors build the row first through SubItemView, then hand the button to addButton.
 * addButton keeps the button for getButton, stops it taking focus and wires its click to the
 * subclass hook and then clickHandler.
 */
package com.lantarex.android.ui.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.util.events.ChangeNotifier2;

/**
 * Child row with a button at its end, labelled with text or an icon. A click calls onButtonClick
 * with the button and the row's current item, then fires clickHandler with the row and the item.
 */
@SuppressLint("ViewConstructor")
public abstract class SubItemButtonView<T> extends SubItemView<T> {

    /**
     * Fired after onButtonClick with this row and its item, for every click on this row's button.
     */
    public ChangeNotifier2<View, T> clickHandler = new ChangeNotifier2<View, T>();
    /**
     * Either a Button or an ImageButton, depending on the constructor.
     */
    private View button;

    public SubItemButtonView(Context context, T item, String text) {
        super(context, item);
        Button textButton = new Button(context);
        textButton.setText(text);
        addButton(textButton);
    }

    public SubItemButtonView(Context context, T item, Drawable icon) {
        super(context, item);
        ImageButton iconButton = new ImageButton(context);
        iconButton.setImageDrawable(icon);
        addButton(iconButton);
    }

    private void addButton(View button) {
        this.button = button;
        // A focusable button would take the row's clicks away from the list.
        button.setFocusable(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at click time, so a recycled row acts on the item it shows now.
                onButtonClick(v, item);
                clickHandler.fire(SubItemButtonView.this, item);
            }
        });
        // Added after the text view, so it sits at the end of the horizontal row at its natural
        // size.
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called first on each click, with the button view rather than the row.
     */
    public abstract void onButtonClick(View view, T item);

    public View getButton() {
        return button;
    }
}
