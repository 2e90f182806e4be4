/*
 * Passes false to the base constructor, so the connection is not a full editor and the view gets
 * key events rather than edited text. Each deletion the IME asks for becomes one full key press, a
 * down event followed by an up event.
 */
package com.lantarex.android.ui.keyboard;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection for a view that edits no text of its own. Committed text reaches the view as
 * key events (BaseInputConnection's dummy mode), and deletions the IME asks for become Backspace
 * and Delete key presses, since there is no text here for it to delete.
 */
public class FilteringInputConnection extends BaseInputConnection {

    public FilteringInputConnection(View targetView) {
        super(targetView, false);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Example: deleteSurroundingText(2, 1) sends DEL, DEL, then FORWARD_DEL; lengths of zero
        // or below send nothing.
        for (int i = 0; i < beforeLength; i++) {
            sendKey(KeyEvent.KEYCODE_DEL);
        }
        for (int i = 0; i < afterLength; i++) {
            sendKey(KeyEvent.KEYCODE_FORWARD_DEL);
        }
        // Always reports success, since no text is checked.
        return true;
    }

    private void sendKey(int keyCode) {
        // Down comes before up, so the receiver sees a complete press.
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
