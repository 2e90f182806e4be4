package app.prompt;

import app.util.ActionHub;
import app.geometry.base.BasePoint;
import gesture.multitouch.MultiGestureDetector;
import gesture.multitouch.NoOpCallbacks;
import gesture.multitouch.TouchEventHandler;

// Forwards touch events to a gesture detector and calls back on a tap of three fingers.
//
public class ResultHandler implements TouchEventHandler {

    public interface Callback {
        void onTrigger();
    }

    private Callback host;

    private MultiGestureDetector forwarder;

    /**
     * Only a confirmed tap of three pointers triggers the callback; the tap count and point are ignored.
     */
    public class StatusListener extends NoOpCallbacks {
        @Override
        public void onTapConfirmed(int tapCount, int pointerCount, BasePoint<Float> point) {
            if (pointerCount == 3) {
                host.onTrigger();
            }
        }
    }

    public ResultHandler(ActionHub hub, Callback callback) {
        this.host = callback;
        this.forwarder = new MultiGestureDetector(hub, new StatusListener());
    }

    /**
     * Touch events are handled entirely by the detector.
     */
    @Override
    public boolean onTouchEvent(Object event) {
        return forwarder.onTouchEvent(event);
    }
}
