/*
 * Shows one shell session as a vt100 terminal, with left Ctrl and left Alt as the control and
 * function keys. Every size change is reported to ShellManager, and every touch event is forwarded
 * to it before normal handling. In touch-scroll mode a vertical drag is turned into row-count
 * resize requests. A Runnable checks the drag every 500 ms while scrolling is true, and ACTION_UP
 * or ACTION_CANCEL sets it false.
 */
package com.lantarex.android.rep.ui.session;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.prompt.ShellManager;
import app.util.ByteArray;

import com.lantarex.android.rep.base.RepActivity;

import d.a.a.e;

@SuppressLint("ViewConstructor")
public class TerminalView extends e {
    private ShellManager.Shell shell;
    private Handler handler = new Handler();
    private boolean scrolling = false;
    private boolean touchScrollMode;
    private int dragStartY;
    private int dragY;
    private ShellManager shellManager;

    public TerminalView(RepActivity context, ShellManager.Shell shell, DisplayMetrics metrics, boolean touchScrollMode) {
        super(context, shell.getTerminal(), metrics);
        shellManager = context.getServer().getShellManager();
        setControlKeyCode(KeyEvent.KEYCODE_CTRL_LEFT);
        setFnKeyCode(KeyEvent.KEYCODE_ALT_LEFT);
        setTermType("vt100");
        this.touchScrollMode = touchScrollMode;
        this.shell = shell;
    }

    public ByteArray getShellId() {
        return shell.getSession();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection result = super.onCreateInputConnection(outAttrs);
        // The visible-password variation is commonly used to stop the keyboard from suggesting or
        // autocorrecting what is typed into the shell.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        // This asks the keyboard not to open its full-screen extract editor.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (touchScrollMode) {
            dragStartY = (int)e.getY();
            dragY = dragStartY;
            scrolling = true;
            // Starts the 500 ms polling; scrolling stays true until an up or cancel event arrives
            // in onTouchEvent.
            handler.postDelayed(scrollRunnable, 500);
            return true;
        } else {
            return super.onDown(e);
        }
    }

    // Turns the vertical drag distance into a row offset while touch scrolling
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before the current drag is handled. So one last run still
            // happens after scrolling turns false, and then the chain stops.
            if (scrolling) {
                handler.postDelayed(scrollRunnable, 500);
            }
            int diff = dragY - dragStartY;
            dragStartY = dragY;
            // The pixel drag is divided by h using integer division, and the sign is flipped. For
            // example, with h of 20 a 45-pixel downward drag gives 2 and then -2, removing two
            // rows. dragStartY is reset either way, so movement shorter than h is discarded.
            diff = -(diff / h);
            if (diff != 0) {
                // The row count is clamped at 0, so a large upward drag cannot request a negative
                // size.
                int rows = Math.max(0, shell.getRows() + diff);
                shellManager.notifyResize(shell.getColumns(), rows, shell.getSession());
            }
        }
    };

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // In touch-scroll mode flings are consumed and never reach the superclass.
        return touchScrollMode || super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (touchScrollMode) {
            dragY = (int)e2.getY();
            return true;
        } else {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The visible columns and rows are sent again after every size change.
        shellManager.resizeSession(getVisibleColumns(), getVisibleRows(), shell.getSession());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is forwarded before anything else, including the ones that end
        // scrolling.
        shellManager.onTouch(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            scrolling = false;
        }
        return super.onTouchEvent(event);
    }
}
