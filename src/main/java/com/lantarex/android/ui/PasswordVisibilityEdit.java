/*
 * Password field that shows an eye icon in its right compound slot. A tap lifted over that icon
 * switches between masked and plain password input. Every constructor runs init(), which keeps the
 * other compound drawables and applies the starting masked state. Switching the input type moves
 * the cursor, so the tap handler saves the cursor position, and onSelectionChanged puts it back
 * during the switch.
 */
package com.lantarex.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.util.Dimens;

import com.google.android.material.textfield.TextInputEditText;

public class PasswordVisibilityEdit extends TextInputEditText {
    /**
     * Starts masked, and init() applies this through updateInputType().
     */
    private boolean passwordMasked = true;
    private Drawable visibilityIcon;
    private int pendingSelection = -1;

    public PasswordVisibilityEdit(Context context) {
        super(context);
        init();
    }

    private void init() {
        // mutate() gives this view its own drawable state, so the alpha changes below do not reach
        // other users of the same drawable.
        visibilityIcon = getResources().getDrawable(DrawableRes.ic_visibility_black_24dp).mutate();
        Drawable[] oldDraw = getCompoundDrawables();
        // Slot index 2 is the right side, which is where onTouchEvent later looks for the icon.
        setCompoundDrawablesWithIntrinsicBounds(oldDraw[0], oldDraw[1], visibilityIcon, oldDraw[3]);
        setCompoundDrawablePadding(Dimens.dp6);
        updateInputType();
    }

    private void updateInputType() {
        // While passwordMasked is true the text is masked and the icon is dimmer (96 of 255).
        // When it is false the text shows and the icon is at 137.
        if (passwordMasked) {
            visibilityIcon.setAlpha(96);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            visibilityIcon.setAlpha(137);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // -1 means nothing is pending.
        if (pendingSelection >= 0) {
            setSelection(pendingSelection);
            pendingSelection = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Relies on a right drawable still being set, and init() always places one there.
                Drawable icon = getCompoundDrawables()[2];
                // The hit zone spans the icon's width, ending at the right padding. With a width
                // of 600, an icon 72 wide and right padding of 24, taps at x from 504 to 576
                // count.
                if (event.getX() >= (getWidth() - icon.getBounds().width() - getPaddingRight())
                    && event.getX() <= (getWidth() - getPaddingRight())) {
                    // Saved for onSelectionChanged, which reapplies it when the input type change
                    // moves the cursor; then nothing is pending.
                    pendingSelection = getSelectionStart();
                    passwordMasked = !passwordMasked;
                    updateInputType();
                    invalidate();
                    pendingSelection = -1;
                    // Consuming the event keeps the superclass from also handling this lift as an
                    // ordinary tap in the text.
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Both inflation constructors run init() as well, so an instance made from XML also gets the
     * icon and the masked state.
     */
    public PasswordVisibilityEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordVisibilityEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



}
