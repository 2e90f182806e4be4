/*
 * Copies the platform's touch slops and timeouts into a GestureConfig and derives further
 * thresholds from the touch slop. All values are read once, at construction. Distance thresholds
 * are returned squared, so callers compare them with squared distances.
 */
package app.touch;

import android.content.Context;
import android.view.ViewConfiguration;

import gesture.multitouch.GestureConfig;

// This class derives all of its timings and thresholds from the existing platform Android Touch system.
public class ViewTouchConfig implements GestureConfig
{
    private int touchSlop;
    private int touchSlopSquared;
    private int doubleTapSlop;
    private int longPressTimeout;
    private int tapTimeout;
    private int doubleTapTimeout;
    private int pinchSlopSquared;
    private int pinchSlop;
    private int doubleTouchSlop;

    public ViewTouchConfig(Context context)
    {
        final ViewConfiguration config = ViewConfiguration.get(context);
        // Scaled slops are in pixels for this context's display density.
        touchSlop = config.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        doubleTapSlop = config.getScaledDoubleTapSlop();
        config.getScaledMinimumFlingVelocity();
        config.getScaledMaximumFlingVelocity();
        // The timeouts are in milliseconds and come from static methods, independent of the
        // context.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

        doubleTouchSlop = touchSlop * 2;
        // With a touch slop of 8 px, the pinch slop is 24 px and getScaleSlop returns 576.
        pinchSlop = 3 * touchSlop;
        pinchSlopSquared = pinchSlop * pinchSlop;
    }

    @Override
    public int getTapTimeout()
    {
        return tapTimeout;
    }

    @Override
    public int getTapDelay()
    {
        return longPressTimeout;
    }

    @Override
    public int getDoubleTapWindow()
    {
        return doubleTapTimeout;
    }

    @Override
    public int getScaleSlop()
    {
        return pinchSlopSquared;
    }

    @Override
    public int getMoveSlop()
    {
        // With a touch slop of 8 px this returns 64, to be compared with a squared movement
        // distance.
        return touchSlopSquared;
    }

}
