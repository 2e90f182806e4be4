/*
 * Works out whether the soft keyboard covers the activity's window and reports the result to
 * listeners as a visible flag plus a height. The check compares the window's visible display frame
 * with the decor view and content view. A check can come from global layout callbacks, from a
 * handler that re-polls every 200 ms once start() runs, or from a direct refreshVisibility() call.
 * The last reported state is kept so listeners hear only changes, except on start(), which forces
 * one report. stop() drops the activity, so later checks return at once, and it cancels the
 * pending poll.
 */
package com.lantarex.android.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import app.util.DeviceInfo;
import app.util.events.ChangeNotifier2;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Keeps its last computed value when a check does not recompute it, but it is passed to
     * listeners only while the keyboard counts as visible.
     */
    private int keyboardHeight;
    private boolean keyboardVisible;
    private Activity activity;
    /**
     * Reused on every check so that polling does not allocate a new rectangle and array each time.
     */
    private Rect visibleFrame = new Rect();
    private int[] locationOffset = new int[2];

    public ChangeNotifier2<Boolean, Integer> listeners = new ChangeNotifier2<Boolean, Integer>();

    // polls the keyboard height periodically in addition to onGlobalLayout
    private Handler handler;
    private static final int POLL_INTERVAL_MS = 200;
    /**
     * Each poll schedules the next one, so the loop only ends when stop() removes message 0.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshVisibility();

            handler.sendEmptyMessageDelayed(0, POLL_INTERVAL_MS);
            return true;
        }
    };

    public KeyboardVisibilityDetector(Activity activity) {
        this.activity = activity;
    }

    public void stop() {
        activity = null;
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    public void refreshVisibility() {
        checkVisibility(false);
    }

    @Override
    public void onGlobalLayout() {
        refreshVisibility();
    }
    /**
     * The first poll goes out 200 ms later, and the forced check tells listeners the current state
     * straight away, even if it is "hidden".
     */
    public void start() {
        handler = new Handler(messageCallback);
        handler.sendEmptyMessageDelayed(0, POLL_INTERVAL_MS);
        checkVisibility(true);
    }

    public void checkVisibility(boolean force) {
        if (activity == null) {
            // already stopped
            return;
        }
        Window window = activity.getWindow();
        // Stays false when the window or either view is missing, so that case is reported as
        // hidden.
        boolean visible = false;
        if (window != null) {
            View decorView = window.getDecorView();
            View contentView = window.findViewById(android.R.id.content);

            if (decorView != null && contentView != null) {
                visible = true;
                decorView.getWindowVisibleDisplayFrame(visibleFrame);

                Point offset = DeviceInfo.getNavBarOffset(activity);
                // Nothing covers the bottom when the frame's bottom plus the nav bar offset
                // reaches the decor bottom. For example, a frame bottom of 1800, an offset of 120
                // and a decor bottom of 1920 mean the keyboard is hidden.
                if ((visibleFrame.bottom + offset.y) == decorView.getBottom()) {
                    visible = false;
                } else {
                    int bottom = contentView.getBottom();
                    int top = contentView.getTop();
                    // A content view with zero height is treated as keyboard hidden.
                    if( bottom == top) {
                        visible = false;
                    } else {
                        decorView.getLocationInWindow(locationOffset);
                        // Height is the content bottom minus the visible bottom, plus the decor's
                        // y position in the window. For example, 1776 − 1000 + 0 gives 776.
                        keyboardHeight = bottom - (visibleFrame.bottom) + locationOffset[1];

                    }
                }
            }
        }
        // The stored state is updated only after firing, so a forced report of an unchanged state
        // leaves it as it was.
        if (force || keyboardVisible != visible) {
            listeners.fire(visible, (visible ? keyboardHeight : 0));
            keyboardVisible = visible;
        }

    }


}
