/*
 * Translates Android MotionEvents into calls on a DetectorListener. A move reports every pointer
 * between onUpdateBegin and onUpdateEnd. Down and up actions report only the pointer named by the
 * action's index bits, with the first down reported as a gesture start. A cancel resets the
 * listener, and every event is reported as consumed.
 */
package app.touch;

import android.view.MotionEvent;

import app.geometry.Point2;
import gesture.multitouch.DetectorListener;
import gesture.multitouch.TouchEventHandler;

public class MotionEventDispatcher implements TouchEventHandler
{
    private DetectorListener sink;

    public MotionEventDispatcher(DetectorListener target)
    {
        sink = target;
    }

    @Override
    public boolean onTouchEvent(Object event)
    {
        // Only MotionEvent input is accepted; anything else throws instead of returning false.
        if (!(event instanceof MotionEvent)) {
            throw new RuntimeException("Invalid platform data: not a MotionEvent!");
        }

        MotionEvent data = (MotionEvent) event;
        int action = data.getAction();
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN for any finger matches its
        // case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                int pc = data.getPointerCount();
                if (pc > 0) {
                    sink.onUpdateBegin();
                    for (int i = 0; i < pc; i++) {
                        // i is the pointer's index within this event, while getPointerId gives an
                        // id that stays the same across events; both are passed to the listener.
                        sink.onPointerMove(i, data.getPointerId(i), new Point2<Float>(data.getX(i), data.getY(i)));
                    }
                    sink.onUpdateEnd();
                }
                break;
            }

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = getPointerIndex(action);
                int id = data.getPointerId(index);
                Point2<Float> loc = new Point2<Float>(data.getX(index), data.getY(index));
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    sink.onGestureStart(index, id, loc);
                } else {
                    sink.onPointerDown(index, id, loc);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int index = getPointerIndex(action);
                int id = data.getPointerId(index);
                Point2<Float> loc = new Point2<Float>(data.getX(index), data.getY(index));
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    sink.onPointerCancel(index, id, loc);
                } else {
                    sink.onPointerUp(index, id, loc);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                sink.onReset();
                break;
            }
        }
        // True is returned for every action, including ones no case handles, so the event is
        // always marked as consumed.
        return true;
    }

    public static int getPointerIndex(int action)
    {
        // For example, action 0x0105 is ACTION_POINTER_DOWN (5) with index bits 0x0100; masking
        // with 0xff00 and shifting right by 8 gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

}
