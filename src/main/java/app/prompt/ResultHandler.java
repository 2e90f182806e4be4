package app.prompt;

import app.util.ActionHub;
import app.geometry.base.BasePoint;
import gesture.multitouch.MultiGestureDetector;
import gesture.multitouch.NoOpCallbacks;
import gesture.multitouch.TouchEventHandler;

// Forwards touch events to a gesture detector and calls back when the detector reports id 3.
//
public class ResultHandler implements TouchEventHandler {

    public interface Callback {
        void onTrigger();
    }

    private Callback host;

    private MultiGestureDetector forwarder;

    /**
     * Only a tap-up reporting id 3 triggers the callback; the tap count and point are ignored.
     */
    public class StatusListener extends NoOpCallbacks {
        @Override
        public void onTapConfirmed(int tapCount, int id, BasePoint<Float> point) {
            if (id == 3) {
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
